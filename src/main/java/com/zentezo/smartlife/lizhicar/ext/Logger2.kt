/*
 * Logging front end: the tag-and-message functions for each level go through one private print
 * that writes to android Log, while throwables go to Logz trees. The Self variants take the tag
 * from the receiver's class name. The Logger2 object exposes the same calls as static methods.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.util.Log
import com.zentezo.smartlife.lizhicar.Constants
import com.dorvinia.lizhifm.lzlogan.Logz

/**
 * Read once from Constants.isDebug; when true, lines logged through debug carry the caller's
 * method, file and line in their tag.
 */
private var enabled = Constants.isDebug

private fun print(level: LEVEL, tag: String, message: String) {
    val outputStringBuilder = StringBuilder()
    outputStringBuilder.append(tag)
    if (enabled && level == LEVEL.D) {
        // The frame is read at a fixed stack depth, so the reported location depends on how many
        // calls lie between the caller and print; adding or removing a wrapper level changes which
        // frame is named.
        val traceElement = Thread.currentThread().stackTrace[5]
        val methodName = traceElement.methodName //方法名
        val className = traceElement.fileName //类文件名
        val num = traceElement.lineNumber //行号
        outputStringBuilder.append(" $methodName($className:$num)")
    }
    // Each level value goes to the android Log call of the same letter, using the built tag.
    when (level) {
        LEVEL.V -> Log.v(outputStringBuilder.toString(), message)
        LEVEL.D -> Log.d(outputStringBuilder.toString(), message)
        LEVEL.I -> Log.i(outputStringBuilder.toString(), message)
        LEVEL.W -> Log.w(outputStringBuilder.toString(), message)
        LEVEL.E -> Log.e(outputStringBuilder.toString(), message)
    }
}

fun reportException(e: Throwable) {
    // Exceptions skip print and android Log and go to the Logz tree named carapp.
    Logz.createTree("carapp").e(e)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.debugSelf(message: Any) {
    debug(this.javaClass.simpleName, message.toString())
}

fun debug(tag: String, message: Any) {
    print(LEVEL.D, tag, message.toString())
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.errorSelf(message: Any) {
    error(this.javaClass.simpleName, message.toString())
}

fun error(tag: String, message: Any) {
    print(LEVEL.E, tag, message.toString())
}

/**
 * The receiver is the message; the tag defaults to carapp.
 */
fun String.errorWithTag(tag: String = "carapp") {
    print(LEVEL.E, tag, this)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.infoSelf(message: Any) {
    info(this.javaClass.simpleName, message.toString())
}

fun info(tag: String, message: Any) {
    print(LEVEL.I, tag, message.toString())
}

fun String.infoWithTag(tag: String = "carapp") {
    print(LEVEL.I, tag, this)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.verboseSelf(message: Any) {
    verbose(this.javaClass.simpleName, message.toString())
}

fun verbose(tag: String, message: Any) {
    print(LEVEL.V, tag, message.toString())
}

@Suppress("NOTHING_TO_INLINE")
inline fun Any.warnSelf(message: Any) {
    warn(this.javaClass.simpleName, message.toString())
}

/**
 * The receiver is unused; the throwable goes to the Logz tree created for the given tag, not
 * through print.
 */
inline fun Any.warnThrowable(tag: String, tr: Throwable) {
    Logz.createTree(tag).w(tr)
}

inline fun Any.warnThrowableSelf(tr: Throwable) {
    warnThrowable("" + this.javaClass.simpleName, tr)
}

fun warn(tag: String, message: Any) {
    print(LEVEL.W, tag, message.toString())
}

/**
 * The functions of this file under one name, for callers that write Logger2.infoSelf(this, ..), from
 * Kotlin and Java alike.
 */
object Logger2 {
    @JvmStatic
    fun debugSelf(owner: Any, message: Any) = owner.debugSelf(message)

    @JvmStatic
    fun infoSelf(owner: Any, message: Any) = owner.infoSelf(message)

    @JvmStatic
    fun warnSelf(owner: Any, message: Any) = owner.warnSelf(message)

    @JvmStatic
    fun errorSelf(owner: Any, message: Any) = owner.errorSelf(message)

    @JvmStatic
    fun verboseSelf(owner: Any, message: Any) = owner.verboseSelf(message)

    @JvmStatic
    fun debug(tag: String, message: Any) = com.zentezo.smartlife.lizhicar.ext.debug(tag, message)

    @JvmStatic
    fun info(tag: String, message: Any) = com.zentezo.smartlife.lizhicar.ext.info(tag, message)

    @JvmStatic
    fun warn(tag: String, message: Any) = com.zentezo.smartlife.lizhicar.ext.warn(tag, message)

    @JvmStatic
    fun error(tag: String, message: Any) = com.zentezo.smartlife.lizhicar.ext.error(tag, message)

    @JvmStatic
    fun reportException(e: Throwable) = com.zentezo.smartlife.lizhicar.ext.reportException(e)
}
