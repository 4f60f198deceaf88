/*
 * Loads the crashcapture native library the first time the class is used. initial passes a dump
 * directory to native code, which reports crashes back through onNativeCrash.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.util.Log;

public class JNICrashCapture {

    static {
        LibraryLoader.loadLibrary("crashcapture");
    }

    public static native void initial(String saveDumpDir);

    // Callback from native code.
    public static void onNativeCrash(String title) {
        // No format arguments are passed, so the title and trace are logged as is, and only when
        // debug logging is enabled.
        AppLogger.debug(title + " " + Log.getStackTraceString(new Throwable()));
    }

}
