/*
 * Each call builds a new LiZhiRtcManager, and no instance is cached or shared.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

internal object LiZhiRtcManagerFactory : Function0<LiZhiRtcManager> {

    override fun invoke(): LiZhiRtcManager {
        return LiZhiRtcManager()
    }
}
