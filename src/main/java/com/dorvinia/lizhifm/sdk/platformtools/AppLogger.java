/*
 * Sends formatted log messages to Logz under a tag taken from the call stack, and falls back to
 * android.util.Log if Logz throws. Each public method first checks the flags in the shared static
 * config. It builds the text with String.format only when arguments are given, then passes a level
 * code to the shared printer. It returns -1 when logging is switched off. With the defaults set in
 * LogConfig's constructor both flags are off, so nothing prints until config is changed.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.util.Log;

import com.dorvinia.lizhifm.lzlogan.Logz;

@Deprecated
public class AppLogger {
    protected static LogConfig config = new LogConfig();
    protected static LogPrinter printer = new LogPrinter();

    public static class LogConfig {
        /**
         * Above 3, getCallerTag skips the stack walk and returns a fixed tag; the default of 2
         * keeps the walk.
         */
        protected int level;
        protected boolean debugEnabled;
        protected boolean releaseEnabled;
        /**
         * When true, the tag is the caller's source file name instead of its class name.
         */
        protected boolean useFileName;

        protected LogConfig() {
            this.level = 2;
            this.debugEnabled = false;
            this.releaseEnabled = false;
            this.useFileName = false;
        }
    }

    public static class LogPrinter {
        /**
         * caller is a depth into the current thread's stack trace. print passes 5 so that the tag
         * comes from a frame below the logger's own methods.
         */
        protected static String getCallerTag(int caller) {
            if (config.level > 3) {
                return "LIZHI_LN";
            }
            StackTraceElement stacks[] = Thread.currentThread().getStackTrace();
            // Clamps the depth to the last frame, so a shallow stack cannot cause an index error.
            if (caller > stacks.length - 1) {
                caller = stacks.length - 1;
            }
            String className = stacks[caller].getClassName();
            String sourceFileName = stacks[caller].getFileName();
            return config.useFileName ? sourceFileName : className;
        }

        protected String formatMessage(String message) {
            // Prefixes the thread's name and ID, so "hi" logged on a thread named main with ID 1
            // becomes "main 1 hi".
            return String.format("%s %s %s", new Object[] { Thread.currentThread().getName(), Long.valueOf(Thread.currentThread().getId()), message });
        }

        public int print(int logType, String message) {
            String className;
            String formattedMessage;
            className = getCallerTag(5);
            formattedMessage = formatMessage(message);
            // logType follows the android.util.Log level values 2 to 6, from verbose to error.
            // Other values log nothing but still return 1.
            try {
                if (logType == 2) {
                    Logz.createTree(className).v((Object) formattedMessage);
                } else if (logType == 3) {
                    Logz.createTree(className).d((Object) formattedMessage);
                } else if (logType == 4) {
                    Logz.createTree(className).i((Object) formattedMessage);
                } else if (logType == 5) {
                    Logz.createTree(className).w((Object) formattedMessage);
                } else if (logType == 6) {
                    Logz.createTree(className).e((Object) formattedMessage);
                }
                return 1;
            } catch (Exception e) {
                if (logType == 2) {
                    Log.v(className, formattedMessage);
                } else if (logType == 3) {
                    Logz.debugArgs(className, formattedMessage);
                } else if (logType == 4) {
                    Log.i(className, formattedMessage);
                } else if (logType == 5) {
                    Log.w(className, formattedMessage);
                } else if (logType == 6) {
                    Log.e(className, formattedMessage);
                }
            }
            return -1;
        }
    }

    public static int debug(Object instance, Object... args) {
        int result;
        // Debug output needs debugEnabled; the other methods accept either flag.
        if (!config.debugEnabled) {
            return -1;
        }
        // A null instance throws NullPointerException here, since toString is called on it.
        String message = instance.toString();
        // Without arguments the message is used as is, so a literal % sign in it is not read as a
        // format specifier.
        if (args.length > 0) {
            message = String.format(message, args);
        }
        result = printer.print(3, message);
        return result;
    }

    public static int info(Object instance, Object... args) {
        int result;
        if (!(config.releaseEnabled || config.debugEnabled))
            return -1;
        String message = instance.toString();
        if (args.length > 0) {
            message = String.format(message, args);
        }
        result = printer.print(4, message);
        return result;
    }

    public static int warn(Object instance, Object... args) {
        int result;
        String message;
        if (!(config.releaseEnabled || config.debugEnabled)) {
            result = -1;
        } else {
            message = instance.toString();
            if (args.length > 0)
                message = String.format(message, args);
            result = printer.print(5, message);
        }
        return result;
    }

    public static int error(Object instance, Object... args) {
        int result;
        String message;
        if (!(config.releaseEnabled || config.debugEnabled)) {
            result = -1;
        } else {
            message = instance.toString();
            if (args.length > 0) {
                message = String.format(message, args);
            }
            result = printer.print(6, message);
        }
        return result;
    }

    public static int errorStackTrace(Throwable tr) {
        int result;
        if (!(config.releaseEnabled || config.debugEnabled)) {
            result = -1;
        } else {
            String message = Log.getStackTraceString(tr);
            result = printer.print(6, message);
        }
        return result;
    }

    public static int errorWithStackTrace(Throwable tr, Object instance, Object... args) {
        int result;
        String message;
        if (!(config.releaseEnabled || config.debugEnabled)) {
            result = -1;
        } else {
            message = instance.toString();
            if (args.length > 0) {
                message = String.format(message, args);
            }
            // A newline joins the formatted message and the trace.
            message += '\n' + Log.getStackTraceString(tr);
            result = printer.print(6, message);
        }
        return result;
    }

    public static int warnStackTrace(Throwable tr) {
        int result;
        if (!(config.releaseEnabled || config.debugEnabled)) {
            result = -1;
        } else {
            String message = Log.getStackTraceString(tr);
            result = printer.print(5, message);
        }
        return result;
    }
}
