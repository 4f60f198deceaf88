// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs to the java.util.logging logger "org.webrtc.Logging", where the engine's FileLogger attaches.
 */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    /**
     * Always this logger; WebRTC's Logging sends to native code once native logging is on.
     */
    private static final Logger logger = Logger.getLogger("org.webrtc.Logging");

    private static void log(Level level, String tag, String message, Throwable e) {
        logger.log(level, tag + ": " + message, e);
    }

    public static void d(String tag, String message) {
        log(Level.FINE, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Level.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Level.WARNING, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Level.SEVERE, tag, message, null);
    }

    public static void e(String tag, String message, Throwable e) {
        log(Level.SEVERE, tag, message, e);
    }
}
