/*
 * Reports the outcome of a login or registration as one tracked event, sending success as "1" or
 * "0" along with the result code and the channel signature as vendorId.
 */
package com.zentezo.smartlife.lizhicar.reporter

import com.zentezo.smartlife.lizhicar.channel.ChannelManager

object LoginReporter {

    fun reportLoginSuccess(
        type: String = "login",
        registerType: String = "phone",
        success: Boolean,
        rCode: String
    ) {
        AnalyticsTracker.track(
            "EVENT_ACCOUNT_LOGIN_SUCCESS_RESULT",
            mapOf(
                "type" to type,
                "registerType" to registerType,
                "result" to if (success) "1" else "0",
                "rCode" to rCode,
                "vendorId" to ChannelManager.getChannelSignature()
            )
        )
    }

}
