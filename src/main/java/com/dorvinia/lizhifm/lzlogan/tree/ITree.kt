package com.dorvinia.lizhifm.lzlogan.tree

import android.util.Log

/**
 * Logging front end. Each level has String, format, Throwable-plus-format, Throwable and Any
 * overloads, all funnelling into the three abstract log methods. Null input is dropped instead of
 * logged.
 */
interface ITree {

    /**
     * Implementations that do not override tag report this fixed placeholder.
     */
    val tag: String
        get() = "EMPTY_TAG"

    /**
     * Write a verbose message to the log.
     *
     * @param message Message to log.
     */
    fun v(message: String?) {
        // Goes to the format overload with an empty args array.
        message?.run {
            log(Log.VERBOSE, this, arrayOf())
        }
    }

    /**
     * Write a verbose message to the log.
     *
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun v(message: String?, vararg args: Any?) {
        message?.run {
            log(Log.VERBOSE, this, args)
        }

    }

    /**
     * Write a verbose exception and a message to the log.
     *
     * @param t Throwable to log. May be `null`.
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun v(t: Throwable?, message: String?, vararg args: Any?) {
        // Logs if at least one of throwable or message is present; a null message alongside a
        // throwable is passed on as null.
        if (t != null || message != null) {
            log(Log.VERBOSE, t, message, args)
        }
    }

    /**
     * Write a verbose exception to the log.
     *
     * @param t Throwable to log. May be `null`.
     */
    fun v(t: Throwable?) {
        // A bare throwable is sent with a null message and no args.
        if (t != null) {
            log(Log.VERBOSE, t, null, arrayOf())
        }
    }

    /**
     * String arguments resolve to the more specific String overloads, so this one receives
     * non-String values.
     */
    fun v(message: Any?) {
        if (message != null) {
            log(Log.VERBOSE, message)
        }
    }

    /**
     * Write a debug message to the log.
     *
     * @param message Message to log.
     */
    fun d(message: String?) {
        // Unlike v and i, this goes to log(priority, message: Any?), not the format overload, so a
        // lone message is not treated as a format string.
        message?.run {
            log(Log.DEBUG, this)
        }

    }

    /**
     * Write a debug message to the log.
     *
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun d(message: String?, vararg args: Any?) {
        // Args arrive as an array; an empty vararg still reaches the format overload.
        message?.run {
            log(Log.DEBUG, this, args)
        }
    }

    /**
     * Write a debug exception and a message to the log.
     *
     * @param t Throwable to log. May be `null`.
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun d(t: Throwable?, message: String?, vararg args: Any?) {
        if (t != null || message != null) {
            log(Log.DEBUG, t, message, args)
        }
    }

    /**
     * Write a debug exception to the log.
     *
     * @param t Throwable to log. May be `null`.
     */
    fun d(t: Throwable?) {
        if (t != null) {
            log(Log.DEBUG, t, null, arrayOf())
        }
    }

    fun d(message: Any?) {
        if (message != null) {
            log(Log.DEBUG, message)
        }
    }

    /**
     * Write an info message to the log.
     *
     * @param message Message to log.
     */
    fun i(message: String?) {
        message?.run {
            log(Log.INFO, this, arrayOf())
        }
    }

    /**
     * Write an info message to the log.
     *
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun i(message: String?, vararg args: Any?) {
        message?.run {
            log(Log.INFO, this, args)
        }

    }

    /**
     * Write an info exception and a message to the log.
     *
     * @param t Throwable to log. May be `null`.
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun i(t: Throwable?, message: String?, vararg args: Any?) {
        if (t != null || message != null) {
            log(Log.INFO, t, message, args)
        }
    }

    /**
     * Write an info exception to the log.
     *
     * @param t Throwable to log. May be `null`.
     */
    fun i(t: Throwable?) {
        if (t != null) {
            log(Log.INFO, t, null, arrayOf())
        }
    }

    fun i(message: Any?) {
        if (message != null) {
            log(Log.INFO, message)
        }
    }

    /**
     * Write a warning message to the log.
     *
     * @param message Message to log.
     */
    fun w(message: String?) {
        // Same route as d: the Any? overload, not the format one.
        message?.run {
            log(Log.WARN, this)
        }
    }

    /**
     * Write a warning message to the log.
     *
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun w(message: String?, vararg args: Any?) {
        message?.run {
            log(Log.WARN, this, args)
        }
    }

    /**
     * Write a warning exception and a message to the log.
     *
     * @param t Throwable to log. May be `null`.
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun w(t: Throwable?, message: String?, vararg args: Any?) {
        if (t != null || message != null) {
            log(Log.WARN, t, message, args)
        }
    }

    /**
     * Write a warning exception to the log.
     *
     * @param t Throwable to log. May be `null`.
     */
    fun w(t: Throwable?) {
        if (t != null) {
            log(Log.WARN, t, null, arrayOf())
        }
    }

    fun w(message: Any?) {
        if (message != null) {
            log(Log.WARN, message)
        }
    }

    /**
     * Write an error message to the log.
     *
     * @param message Message to log.
     */
    fun e(message: String?) {
        // Same route as d: the Any? overload, not the format one.
        message?.run {
            log(Log.ERROR, message)
        }

    }

    /**
     * Write an error message to the log.
     *
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun e(message: String?, vararg args: Any?) {
        message?.run {
            log(Log.ERROR, this, args)
        }
    }

    /**
     * Write an error exception and a message to the log.
     *
     * @param t Throwable to log. May be `null`.
     * @param message Message you would like logged. It is a format string as specified by [java.util.Formatter].
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    fun e(t: Throwable?, message: String?, vararg args: Any?) {
        if (t != null || message != null) {
            log(Log.ERROR, t, message, args)
        }
    }

    /**
     * Write an error exception to the log.
     *
     * @param t Throwable to log. May be `null`.
     */
    fun e(t: Throwable?) {
        if (t != null) {
            log(Log.ERROR, t, null, arrayOf())
        }
    }

    fun e(message: Any?) {
        if (message != null) {
            log(Log.ERROR, message)
        }

    }

    /**
     * Log at `priority` an error exception and associated message.
     *
     * @param priority Log level. See [Log] for constant values.
     * @param t Accompanying exceptions. May be `null`.
     * @param message Message. May be an empty string. May be a format string as specified by [java.util.Formatter].
     * @param args Format string arguments.
     */
    fun log(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>)

    /**
     * Log at `priority` an error and associated message.
     *
     * @param priority Log level. See [Log] for constant values.
     * @param message Message. May be an empty string. May be a format string as specified by [java.util.Formatter].
     * @param args Format string arguments.
     */
    fun log(priority: Int, message: String, args: Array<out Any?>)

    /**
     * Log at `priority` an error. (null Throwable or message)
     *
     * @param priority Log level. See [Log] for constant values.
     * @param message message
     */
    fun log(priority: Int, message: Any?)

}
