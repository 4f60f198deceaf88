/*
 * Failure handler for a join request: it logs the error message with execute as its source and
 * sets muteStateData to true.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class RequestJoinLiveFailure(
    private val execute: BaseViewModel<LizhiRepository>.Execute<LiveInfo>,
    private val model: LiveViewModel
) :
    Function1<String, Unit> {

    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "requestJoinLive,e=$it")
        // Muting is the only state change here, and liveJoinFlagData and isJoin are not touched.
        model.muteStateData.value = true
    }

}
