/*
 * Leveled logging helpers that forward to the shared nullable logger. Each one-argument variant
 * uses the default tag, and every call is silently dropped while logger is null.
 */
package com.dorvinia.lizhifm.rds.util

import com.zentezo.component.basetool.common.Logger

private const val TAG = "RDS_v2"

/**
 * Reassignable at runtime: any other Logger can be swapped in, and setting it to null turns off
 * all output from these helpers.
 */
var logger: Logger? = Logger.logger

fun v(log: String) {
    v(TAG, log)
}

fun v(tag: String, log: String) {
    logger?.log(android.util.Log.VERBOSE, tag, log)
}

fun d(log: String) {
    d(TAG, log)
}

fun d(tag: String, log: String) {
    logger?.log(android.util.Log.DEBUG, tag, log)
}

fun i(log: String) {
    i(TAG, log)
}

fun i(tag: String, log: String) {
    logger?.log(android.util.Log.INFO, tag, log)
}

fun w(log: String) {
    w(TAG, log)
}

fun w(tag: String, log: String) {
    logger?.log(android.util.Log.WARN, tag, log)
}

fun e(log: String) {
    e(TAG, log)
}

fun e(tag: String, log: String) {
    logger?.log(android.util.Log.ERROR, tag, log)
}


/**
 * Passes a null message and the exception itself under the default tag, so whatever text appears
 * comes from the Logger's handling of the throwable.
 */
fun e(e: Exception) {
    logger?.log(android.util.Log.ERROR, TAG, null, e)
}
