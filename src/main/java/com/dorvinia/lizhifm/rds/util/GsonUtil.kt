/*
 * Builds one shared Gson instance whose deserializer for Map targets fills a HashMap with each raw
 * JsonElement value, without converting it. fromJson returns null for null or empty text, and
 * toJson returns null for a null receiver.
 */
package com.dorvinia.lizhifm.rds.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.util.HashMap

val gson: Gson = GsonBuilder()
    .registerTypeAdapter(
        Map::class.java,
        JsonDeserializer { json, _, _ ->
            val map = HashMap<String, Any?>()
            // Any JSON that is not an object makes asJsonObject throw, so only object input
            // produces a map.
            json?.asJsonObject?.entrySet()?.forEach {
                map[it.key] = it.value
            }
            return@JsonDeserializer map
        }).create()

inline fun <reified T> fromJson(json: String?) = if (json.isNullOrEmpty()) {
    null
} else {
    gson.fromJson(json, T::class.java)
}

fun Any?.toJson(): String? {
    return if (this == null) {
        null
    } else {
        gson.toJson(this)
    }
}
