// Stand-in for the Cobub UMS SDK's settings store (com.wbtech.ums, not served): one prefs file.
package com.wbtech.ums.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Persistent {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ums_agent_online_setting", Context.MODE_PRIVATE);
    }

    /** The server address the payloads are posted to. */
    public static String a(Context context) {
        return prefs(context).getString("base_url", "https://ums.example");
    }

    /** When the installed apps were last reported (ms). */
    public static long b(Context context) {
        return prefs(context).getLong("apps_report_time", 0);
    }

    /** The report policy: 1 send at once, 0 keep and send later. */
    public static int c(Context context) {
        return prefs(context).getInt("report_policy", 1);
    }

    /** Whether the client data still goes out in its first (native) form. */
    public static boolean d(Context context) {
        return prefs(context).getBoolean("client_data_first", true);
    }

    public static void e(Context context, String value) {
        prefs(context).edit().putString("saved_string", value).apply();
    }

    /** Binds the user identifier and returns it. */
    public static String f(Context context, String identifier) {
        prefs(context).edit().putString("identifier", identifier).apply();
        return identifier;
    }

    public static void g(Context context, boolean first) {
        prefs(context).edit().putBoolean("client_data_first", first).apply();
    }

    public static void h(Context context, long time) {
        prefs(context).edit().putLong("apps_report_time", time).apply();
    }

    public static void i(Context context, int policy) {
        prefs(context).edit().putInt("report_policy", policy).apply();
    }
}
