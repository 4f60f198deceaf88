/*
 * Turns any object into JSON with one Gson instance reused for every call.
 */
package com.dorvinia.lizhifm.lzlogan.task

import com.google.gson.Gson

object LogSerializer {
    private val gson = Gson()

    fun serialize(value: Any): String = gson.toJson(value)
}
