/*
 * Wraps one MMKV store as typed getters and putters, and each call logs its key and value through
 * Logger2.debugSelf. The store sits in the companion object, so every instance from create() reads
 * and writes the same data. Put methods write at once and return that same store as a
 * SharedPreferences.Editor, so further editor calls can chain.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

class MmkvPreferences {

    companion object Factory {
        /**
         * Multi-process mode lets other processes of the app see the same values; MMKV must
         * already be initialized when the companion is first loaded, or this line fails.
         */
        private var store: MMKV = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)

        fun create() = MmkvPreferences()
    }


    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val value = store.getBoolean(key, defaultValue)
        Logger2.debugSelf(this, "getBoolean,key=${key},value=${value}")
        return value
    }

    /**
     * Uses MMKV's own decodeFloat rather than the SharedPreferences getter the other reads use.
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        val value = store.decodeFloat(key, defaultValue)
        Logger2.debugSelf(this, "getFloat,key=${key},value=${value}")
        return value
    }

    fun getInt(key: String, defaultValue: Int): Int {
        val value = store.getInt(key, defaultValue)
        Logger2.debugSelf(this, "getInt,key=${key},value=${value}")
        return value
    }

    fun getLong(key: String, defaultValue: Long): Long {
        val value = store.getLong(key, defaultValue)
        Logger2.debugSelf(this, "getLong,key=${key},value=${value}")
        return value
    }

    fun getString(key: String, defaultValue: String?): String? {
        val value = store.getString(key, defaultValue)
        Logger2.debugSelf(this, "getString,key=${key},value=${value}")
        return value
    }

    /**
     * The returned editor is the store itself, not a separate batch, so nothing waits for commit
     * or apply.
     */
    fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
        Logger2.debugSelf(this, "putBoolean,key=${key},value=${value}")
        store.putBoolean(key, value)
        return store
    }

    fun putFloat(key: String, value: Float): SharedPreferences.Editor {
        Logger2.debugSelf(this, "putFloat,key=${key},value=${value}")
        store.putFloat(key, value)
        return store
    }

    fun putInt(key: String, value: Int): SharedPreferences.Editor {
        Logger2.debugSelf(this, "putInt,key=${key},value=${value}")
        store.putInt(key, value)
        return store
    }

    fun putLong(key: String, value: Long): SharedPreferences.Editor {
        Logger2.debugSelf(this, "putLong,key=${key},value=${value}")
        store.putLong(key, value)
        return store
    }

    fun putString(key: String, value: String?): SharedPreferences.Editor {
        Logger2.debugSelf(this, "putString,key=${key},value=${value}")
        store.putString(key, value)
        return store
    }

}
