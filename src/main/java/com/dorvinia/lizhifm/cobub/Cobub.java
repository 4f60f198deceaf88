/*
 * Groups static calls of two kinds: native methods bound to the "cobub" library named in the
 * static block, and plain methods that pass their arguments to LibCobub and return its result
 * unchanged. Callers reach both kinds the same way, through static calls on this class.
 */
package com.dorvinia.lizhifm.cobub;

import android.content.Context;

import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * Thin wrapper around native code. The library is loaded when the class is first used; where it is
 * missing, LibraryLoader logs it, and the calls UmsAgent makes go to the LibCobub stand-in.
 */
public class Cobub {

    /**
     * Public, static and not final, so any code in the process can read or overwrite it; it starts
     * at 0.
     */
    public static int COBUB_CHECK_CODE = 0;
    public static String COBUB_SO_VERSION = "1.3.3";

    static {
        LibraryLoader.loadLibrary("cobub");
    }

    public static String getClientDataString(Context context) { return LibCobub.getClientDataString(context); }

    public static String getPkgDataString(Context context) { return LibCobub.getPkgDataString(context); }

    /**
     * Native methods throw UnsatisfiedLinkError at call time if the library did not load; the
     * forwarding methods do not depend on it.
     */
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
     * Like the other forwarding methods, it passes key, value and mode through to LibCobub without
     * checking them.
     */
    public static void initCobub(String key, String value, int mode) { LibCobub.initCobub(key, value, mode); }

    public static native void destroy();

    public static String getJSONObject(Context context) { return LibCobub.getJSONObject(context); }
}
