/*
 * Sends log lines to Logz: info goes under the "PlatformLogger" tag unless the caller names one,
 * and e passes a format string and its arguments.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import com.dorvinia.lizhifm.lzlogan.Logz;

/**
 * Logging of the platform libraries, through Logz.
 */
public class PlatformLogger {

    public static void info(String message) {
        Logz.createTree("PlatformLogger").i(message);
    }

    public static void info(String tag, String message) {
        Logz.createTree(tag).i(message);
    }

    public static void e(String format, Object... args) {
        Logz.createTree("PlatformLogger").e(format, args);
    }
}
