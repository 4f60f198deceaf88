/*
 * Keeps one Gson from GsonHelper, built when the file is first loaded, and exposes it with parse
 * and serialize calls; the parse functions print a JsonSyntaxException and return null rather than
 * throwing.
 */
package com.zentezo.smartlife.lizhicar.ext

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

private val gson: Gson = GsonHelper.createGson()

fun getGson(): Gson {
    return gson
}

fun <T> fromJsonElement(jsonElement: JsonElement?, clazz: Class<T>): T? {
    var fromJson: T? = null
    try {
        // Only JsonSyntaxException is caught, so any other Gson failure still reaches the caller.
        fromJson = gson.fromJson(jsonElement, clazz)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
    }

    return fromJson
}

fun <T> fromJsonString(string: String?, clazz: Class<T>): T? {
    var fromJson: T? = null
    try {
        fromJson = gson.fromJson(string, clazz)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
    }

    return fromJson
}


/**
 * Uses the shared Gson, so null fields appear as JSON null in the output.
 */
fun <T> toJson(obj: T): String {
    return gson.toJson(obj)
}

/**
 * The functions of this file under one name, for Kotlin and Java callers.
 */
object GsonUtils {
    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun <T> fromJsonElement(jsonElement: JsonElement?, clazz: Class<T>): T? =
        com.zentezo.smartlife.lizhicar.ext.fromJsonElement(jsonElement, clazz)

    @JvmStatic
    fun <T> fromJsonString(string: String?, clazz: Class<T>): T? =
        com.zentezo.smartlife.lizhicar.ext.fromJsonString(string, clazz)

    @JvmStatic
    fun <T> toJson(obj: T): String = com.zentezo.smartlife.lizhicar.ext.toJson(obj)
}
