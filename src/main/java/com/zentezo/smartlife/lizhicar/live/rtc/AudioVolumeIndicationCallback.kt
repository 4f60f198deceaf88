/*
 * Holds one volume report, the speaker array and total volume, and on invoke passes it to the
 * manager's current listener, or does nothing if no listener is set.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

import io.agora.rtc.IRtcEngineEventHandler

/**
 * The speaker array is kept by reference, so any change made to it before invoke shows up in what
 * the listener receives.
 */
internal class AudioVolumeIndicationCallback(
    private val manager: LiZhiRtcManager,
    private val speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>,
    private val totalVolume: Int
) : Function0<Unit> {

    override fun invoke() {
        manager.getListener()?.onAudioVolumeIndication(speakers, totalVolume)
    }
}
