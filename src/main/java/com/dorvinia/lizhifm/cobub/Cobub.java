package com.dorvinia.lizhifm.cobub;

import android.content.Context;

/**
 * Thin wrapper around native code. The library is loaded when the class is first used, so if it is
 * missing, the first use of any member fails with an error rather than just the native calls.
 */
public class Cobub {

    public static int COBUB_CHECK_CODE = 0;
    public static String COBUB_SO_VERSION = "1.3.3";

    static {
        // This runs before any native method below can be called, so each one resolves against the
        // loaded library.
        System.loadLibrary("cobub");
    }

    public static native String getClientDataString(Context context);

    public static native String getPkgDataString(Context context);

    public static native String getEventString(Context context, String eventName,
                                               String label, String data,
                                               int flag);

    public static native String getCobubString(Context context, int mode,
                                               String name, String[] values,
                                               int count, String extra1,
                                               String extra2, String extra3,
                                               String extra4, int flags);

    public static native void onResume(Context context, long time);

    public static native String onPause(Context context, String name,
                                        String data, long time);

    /**
     * Takes no Context, unlike most calls here.
     */
    public static native void initCobub(String key, String value, int mode);

    public static native void destroy();

    public static native String getJSONObject(Context context);
}
