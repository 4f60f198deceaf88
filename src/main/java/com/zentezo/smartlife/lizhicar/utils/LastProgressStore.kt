/*
 * Reads the last playing progress, saved as JSON under "last_playing_info2", and parses it with
 * Gson into ProgressInfo2. A missing or empty value, or one that fails to parse, gives null.
 */
package com.zentezo.smartlife.lizhicar.utils

import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue

object LastProgressStore {
    fun getLastProgressInfo(): ProgressInfo2? {
        return getMmkvValue("last_playing_info2", "").let {
            Logger2.infoSelf(this,"getLastProgressInfo=${it}")
            if (it.isNotEmpty()) {
                try {
                    Gson().fromJson(it, ProgressInfo2::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
