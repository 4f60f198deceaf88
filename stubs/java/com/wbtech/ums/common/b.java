// Stand-in for the Cobub UMS SDK's HTTP sender (com.wbtech.ums, not served).
package com.wbtech.ums.common;

import app.ums.http.HttpResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class b {

    /** The channel the app was built for. */
    public static String a_3;

    /** Posts the JSON body; success when the server answers 2xx. */
    public static HttpResult a(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            String message = "";
            if (code / 100 == 2) {
                InputStream in = connection.getInputStream();
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                message = scanner.hasNext() ? scanner.next() : "";
                in.close();
            }
            connection.disconnect();
            return new HttpResult(code / 100 == 2, message);
        } catch (Exception e) {
            return new HttpResult(false, e.toString());
        }
    }
}
