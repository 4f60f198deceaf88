/*
 * Wraps the shared MMKV store in two type-dispatching helpers. Reads pick the decode call from the
 * default's runtime type, and writes pick the encode call from the value's type.
 */
package com.zentezo.smartlife.lizhicar.ext

import com.tencent.mmkv.MMKV

/**
 * The one store every helper reads and writes: the default MMKV in multi-process mode, the same one
 * MmkvPreferences uses.
 */
fun mmkv(): MMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)

/**
 * Reads the value stored under key, with the type of the default; the default when nothing is
 * stored. A null default reads a String.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.getMmkvValue(key: String, default: T): T {
    val store = mmkv()
    // A value must be read with a default of the type it was stored with. A default of any other
    // type, such as a List, falls to the last branch and fails the String? cast with
    // ClassCastException.
    return when (default) {
        is Int -> store.decodeInt(key, default)
        is Long -> store.decodeLong(key, default)
        is Boolean -> store.decodeBool(key, default)
        is Float -> store.decodeFloat(key, default)
        is Double -> store.decodeDouble(key, default)
        else -> store.decodeString(key, default as String?)
    } as T
}

/**
 * Stores the value under key with its own type; a null value removes the key.
 */
fun Any.putMmkvValue(key: String, value: Any?) {
    val store = mmkv()
    // Removing the key on null means the next getMmkvValue returns its default. Types other than
    // Int, Long, Boolean, Float, Double and String, such as a Short, throw
    // IllegalArgumentException.
    when (value) {
        null -> store.removeValueForKey(key)
        is Int -> store.encode(key, value)
        is Long -> store.encode(key, value)
        is Boolean -> store.encode(key, value)
        is Float -> store.encode(key, value)
        is Double -> store.encode(key, value)
        is String -> store.encode(key, value)
        else -> throw IllegalArgumentException("no MMKV type for ${value.javaClass}")
    }
}
