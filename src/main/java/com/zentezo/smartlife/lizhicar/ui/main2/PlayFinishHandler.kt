/*
 * Handles the saved progress of a voice that has finished playing. It builds a ProgressInfo2 from
 * the progress record plus the voice name, cover, podcast intro and podcast name, publishes it to
 * finishProgressLiveData and stores it with PlayProgressCache.put2. A null record makes the call
 * do nothing.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.db.PlayProgressDBV2
import com.zentezo.smartlife.lizhicar.ext.Logger2

class PlayFinishHandler(
    private val currentVoice: VoiceInfoPojo,
    private val currentPodcast: RecommandItem,
    private val model: MainViewModel2
) : (PlayProgressDBV2?) -> Unit {

    override fun invoke(progress: PlayProgressDBV2?) {
        progress?.run {
            // Inside run, startDuration, endDuration, url, podcastId and voiceId come from the
            // PlayProgressDBV2 receiver, while the first field is fixed at 100.
            val cache = ProgressInfo2(
                100,
                startDuration,
                endDuration,
                url,
                podcastId,
                voiceId,
                currentVoice.name,
                currentPodcast.shortIntro,
                currentVoice.coverFile,
                currentPodcast.name
            )
            model.finishProgressLiveData.value = cache
            PlayProgressCache.put2(cache)
            Logger2.infoSelf(model, "setCurrentVoicePlayFinish,name=${currentVoice.name}")
        }
    }

}
