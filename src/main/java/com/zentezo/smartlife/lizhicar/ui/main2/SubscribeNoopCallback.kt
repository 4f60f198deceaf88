/*
 * Callback that ignores both arguments, for callers needing no result handling.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo

object SubscribeNoopCallback : (Boolean, VoiceInfoPojo?) -> Unit {
    override fun invoke(success: Boolean, voice: VoiceInfoPojo?) {
    }

}
