// Stand-in for the Cobub UMS SDK's cache of unsent payloads (com.wbtech.ums, not served): a file a payload type.
package com.wbtech.ums.common;

import android.content.Context;
import android.os.Handler;

import app.ums.http.HttpResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class a {

    private static File cache(Context context, String type) {
        File dir = new File(context.getFilesDir(), "ums");
        dir.mkdirs();
        return new File(dir, type + ".cache");
    }

    /** Keeps a payload that could not be sent, one line each, on the agent thread. */
    public static void e(Handler handler, final String type, final String content, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (a.class) {
                    try (FileWriter writer = new FileWriter(cache(context, type), true)) {
                        writer.write(content.replace('\n', ' '));
                        writer.write('\n');
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /** Sends the kept payloads; those the server does not take stay for the next time. */
    public static synchronized void g(Context context) {
        String[] types = {"clientData", "eventInfo"};
        String[] paths = {"/v1/postclientdata", "/v1/postevent"};
        for (int i = 0; i < types.length; i++) {
            File file = cache(context, types[i]);
            if (!file.exists()) {
                continue;
            }
            try {
                List<String> left = new ArrayList<>();
                for (String line : Files.readAllLines(file.toPath())) {
                    HttpResult result = b.a(Persistent.a(context) + paths[i], line);
                    if (!result.isSuccess()) {
                        left.add(line);
                    }
                }
                if (left.isEmpty()) {
                    file.delete();
                } else {
                    Files.write(file.toPath(), left);
                }
            } catch (IOException ignored) {
            }
        }
    }
}
