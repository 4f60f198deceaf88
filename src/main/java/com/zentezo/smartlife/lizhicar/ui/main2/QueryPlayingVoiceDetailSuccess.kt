/*
 * Success callback for the playing voice detail query. It logs the current playing voice id
 * against the returned voice, mark and follow fields, then hands the possibly null pojo and the
 * optional result callback to the view model's updatePlayingItem.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class QueryPlayingVoiceDetailSuccess(private val execute: BaseViewModel<LizhiRepository>.Execute<VoiceInfoPojo>,
                             private val viewModel: MainViewModel2,
                             private val result: ((Boolean, VoiceInfoPojo?) -> Unit)?) :
    Function1<VoiceInfoPojo?, Unit> {
    override fun invoke(pojo: VoiceInfoPojo?) {
        execute.infoSelf("queryPlayingVoiceDetail onSuccess,mCurrentPlayingVoiceId=${viewModel.mCurrentPlayingVoiceId},voiceId=${pojo?.voiceId},isMark=${pojo?.isMark},isFollow=${pojo?.isFollow}")
        viewModel.updatePlayingItem(pojo, result)
    }
}
