/*
 * Registers success and failure handlers on the exit request for liveId, then starts it through
 * the repository, with the outcome reported through result.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ExitLiveBlock(
    private val result: (Boolean) -> Unit,
    private val liveId: Long,
    private val model: LiveViewModel
) :
    Function1<BaseViewModel<LizhiRepository>.Execute<String>, Unit> {

    override fun invoke(execute: BaseViewModel<LizhiRepository>.Execute<String>) {
        execute.onSuccess {
            // result(true) is called even for a null response, and only liveJoinFlagData depends
            // on the response.
            if (it != null) {
                model.liveJoinFlagData.value = true
            }
            result(true)

            Logger2.infoSelf(execute, "requestExitLive,success,liveId=$liveId")
        }
        // Failure logs and reports false to the caller.
        execute.onFail {
            Logger2.errorSelf(execute, "requestExitLive,e=$it")
            result(false)
        }
        execute.request {
            model.mRepository.exitLive(liveId)
        }

    }
}
