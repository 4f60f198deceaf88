// Stand-in for the native library cobub (libcobub.so, not in the tree): builds the client and app-list payloads in Java.
package com.dorvinia.lizhifm.cobub;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibCobub {

    private static String appKey;
    private static String deviceInfo;

    public static void initCobub(String key, String value, int mode) {
        appKey = key;
        deviceInfo = value;
    }

    /**
     * The client record: app key, device, system and app version, time.
     */
    public static String getClientDataString(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("appkey", appKey);
            json.put("deviceinfo", deviceInfo);
            json.put("platform", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("devicename", Build.MODEL);
            json.put("package", context.getPackageName());
            json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            json.put("time", System.currentTimeMillis());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The installed apps, as package names.
     */
    public static String getPkgDataString(Context context) {
        JSONArray packages = new JSONArray();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            packages.put(info.packageName);
        }
        return packages.toString();
    }

    public static String getJSONObject(Context context) {
        return getClientDataString(context);
    }
}
