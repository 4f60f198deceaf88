/*
 * Holds a single Handler bound to the main looper, so Runnables posted to it run on the main
 * thread.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的handler
 */
public class MainHandler {

    public static Handler mainHandler;

    static {
        Looper.getMainLooper().getThread();
        mainHandler = new Handler(Looper.getMainLooper());
    }

}
