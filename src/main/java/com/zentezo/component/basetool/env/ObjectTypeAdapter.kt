/*
 * Reads any JSON value into plain Kotlin values, turning arrays into lists and objects into
 * HashMaps. read calls itself for each element or member, so the nesting of the result follows the
 * input. Numbers become the narrowest type that fits. write is empty, so this adapter only reads.
 */
package com.zentezo.component.basetool.env

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class ObjectTypeAdapter : TypeAdapter<Any>() {

    override fun read(reader: JsonReader): Any? {
        //判断JSON元素
        return when (reader.peek()) {
            //JSONArray
            JsonToken.BEGIN_ARRAY -> {
                val list: MutableList<Any?> = ArrayList()
                reader.beginArray()
                while (reader.hasNext()) {
                    list.add(read(reader))
                }
                reader.endArray()
                list
            }
            //JSONObject
            JsonToken.BEGIN_OBJECT -> {
                val map: MutableMap<String, Any?> = HashMap()
                reader.beginObject()
                while (reader.hasNext()) {
                    // A repeated key keeps the last value read.
                    map[reader.nextName()] = read(reader)
                }
                reader.endObject()
                map
            }
            //String
            JsonToken.STRING -> {
                reader.nextString()
            }
            //Number
            JsonToken.NUMBER -> {
                // The number is read as text so its form decides the type: 1.5 or 2e3 gives
                // Double, 42 gives Int, and 3000000000 is outside Int range and gives Long.
                val text = reader.nextString()
                when {
                    text.contains(".") || text.contains("e") || text
                        .contains("E") -> {
                        text.toDouble()
                    }
                    text.toLong() in Int.MIN_VALUE..Int.MAX_VALUE -> {
                        text.toInt()
                    }
                    else -> {
                        text.toLong()
                    }
                }
            }
            //Boolean
            JsonToken.BOOLEAN -> {
                reader.nextBoolean()
            }
            //Null
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> throw IllegalStateException()
        }
    }

    override fun write(writer: JsonWriter, value: Any?) {}

}
