/*
 * A single-method hook on each line; only the message can be replaced, the tag is read-only.
 */
package com.dorvinia.lizhifm.lzlogan.interfaces

/**
 * Rewrites a line before it is printed; null drops it.
 */
interface LogInterceptor {
    fun intercept(tag: String, msg: String): String?
}
