/*
 * Thin static wrappers over android.util.Log at the debug, info, warn and error levels.
 */
package com.prilania.opensdk.utils;

import android.util.Log;

/**
 * android.util.Log with every tag prefixed by APP_TAG, which OpenSdkImpl.init sets to the
 * options' app tag and "-".
 */
public final class LogUtils {
    /**
     * Empty until it is set, so tags go out without a prefix before then. It is a plain static
     * field, read again on every call.
     */
    public static String APP_TAG = "";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(APP_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(APP_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(APP_TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(APP_TAG + tag, msg);
    }
}
