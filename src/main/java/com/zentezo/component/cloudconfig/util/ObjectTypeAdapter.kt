/*
 * Gson adapter that reads any JSON value into plain Kotlin values and writes nothing.
 */
package com.zentezo.component.cloudconfig.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ObjectTypeAdapter : TypeAdapter<Any?>() {

    override fun write(out: JsonWriter, value: Any?) {
        // Does not write anything.
    }

    /**
     * Arrays become mutable lists and objects become HashMaps, filled by recursive calls, so key
     * order is not kept; any other token throws IllegalStateException.
     */
    override fun read(`in`: JsonReader): Any? {
        return when (`in`.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                mutableListOf<Any?>().also {
                    `in`.beginArray()
                    while (`in`.hasNext()) {
                        it.add(read(`in`))
                    }
                    `in`.endArray()
                }
            }
            JsonToken.BEGIN_OBJECT -> {
                hashMapOf<String, Any?>().also {
                    `in`.beginObject()
                    while (`in`.hasNext()) {
                        it[`in`.nextName()] = read(`in`)
                    }
                    `in`.endObject()
                }
            }
            JsonToken.STRING -> `in`.nextString()
            // Integral numbers become Int when they fit, otherwise Long
            JsonToken.NUMBER -> `in`.nextString().let {
                // A decimal point or exponent makes a Double, so "1.5" and "1e3" give 1.5 and
                // 1000.0; "12" becomes Int 12, and "3000000000", beyond Int's range, becomes Long.
                if (it.contains(".") || it.contains("e") || it.contains("E")) {
                    it.toDouble()
                } else if (it.toLong() >= Int.MIN_VALUE && it.toLong() <= Int.Companion.MAX_VALUE) {
                    it.toInt()
                } else {
                    it.toLong()
                }
            }
            JsonToken.BOOLEAN -> `in`.nextBoolean()
            JsonToken.NULL -> {
                `in`.nextNull()
                null
            }
            else -> throw IllegalStateException()
        }
    }

}
