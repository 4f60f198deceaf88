/*
 * Tracks voice and live entry interactions, each as one named event with a non-null parameter map;
 * the live events carry the channel signature under channelId.
 */
package com.zentezo.smartlife.lizhicar.reporter

import com.zentezo.smartlife.lizhicar.channel.ChannelManager

object VoiceLiveReporter {

    fun reportVoiceClick(
        elementContent: String,
        buttonName: String,
        programId: String,
        radioId: String,
        source: String
    ) {
        AnalyticsTracker.track(
            "EVENT_PUBLIC_VOICE_CLICK",
            mapOf<String, Any>(
                "buttonName" to buttonName,
                "programId" to programId,
                "radioId" to radioId,
                "source" to source,
            )
        )
    }

    /**
     * "EVENT_PUBLIC_LIVE_CLICK"              // 公共数据-直播点击
     * "EVENT_PUBLIC_LIVE_EXPOSURE"                //公共数据：直播入口曝光
     */

    fun reportLiveClick(buttonName: String) {
        // The key is channelId here, while MainEventReporter sends the same signature as
        // page_business_id.
        AnalyticsTracker.track(
            "EVENT_PUBLIC_LIVE_CLICK",
            mapOf<String, Any>(
                "buttonName" to buttonName,
                "channelId" to ChannelManager.getChannelSignature()
            )
        )
    }

    fun reportLiveExposure() {
        // Takes no parameters from the caller, so the event name and the channel signature make up
        // the whole payload.
        AnalyticsTracker.track(
            "EVENT_PUBLIC_LIVE_EXPOSURE",
            mapOf<String, Any>(
                "channelId" to ChannelManager.getChannelSignature()
            )
        )
    }
}
