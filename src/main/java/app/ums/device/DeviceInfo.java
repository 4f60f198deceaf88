/*
 * Builds a JSON text describing the device and checks for a live network, with no state kept
 * between calls. getInfo puts the model, the OS release, the fixed platform android, the screen
 * size and the default locale's language into one object and returns it as text.
 * isNetworkAvailable is the check EventSender makes before it posts an event right away.
 */
package app.ums.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class DeviceInfo {

    /**
     * The device an event comes from: model, system, screen and language.
     */
    public static String getInfo(Context context) {
        JSONObject json = new JSONObject();
        // A JSONException drops the keys not yet put, but the text of the object built so far is
        // still returned.
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("devicename", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("platform", "android");
            // Example: a display 1080 wide and 2340 high gives 1080x2340; the numbers follow the
            // current orientation, so a rotated device swaps them.
            json.put("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a device with no active network both count as offline,
        // as does a network that exists but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
