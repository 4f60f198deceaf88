/*
 * Builds a Gson that reads the IRtmMessage and INormalConfig interface types through their
 * registered adapters and writes null fields as JSON null rather than leaving them out.
 */
package com.zentezo.smartlife.lizhicar.ext

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zentezo.smartlife.lizhicar.bean.v2.INormalConfig
import com.zentezo.smartlife.lizhicar.live.data.IRtmMessage

class GsonHelper {
    companion object {
        fun createGson(): Gson {
            val builder = GsonBuilder()
                    .registerTypeAdapter(IRtmMessage::class.java, RtmMessageDeserializer())
                    .registerTypeAdapter(INormalConfig::class.java, NormalConfigDeserializer())

            builder.serializeNulls()
            return builder.create()
        }
    }
}
