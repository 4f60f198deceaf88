/*
 * Sets up an Execute that reports the microphone state for a live room. The success and failure
 * handlers both forward to the same result callback, with true or false. The request sends liveId
 * and speakState through the view model's repository.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * 上报话筒状态
 * @return true: 上报成功，false：上报失败
 */
class ReportMicStateExecute(
  private val result: (Boolean) -> Unit,
  private val viewModel: LiveViewModel,
  private val liveId: Long,
  private val speakState: Int
) : (BaseViewModel<LizhiRepository>.Execute<String>) -> Unit {
  override fun invoke(
    execute: BaseViewModel<LizhiRepository>.Execute<String>
  ) {
    execute.onSuccess(
      ReportMicStateSuccess(
        execute,
        result
      )
    )
    // The failure handler logs the error message before it passes false to result.
    execute.onFail(
      ReportMicStateFailure(
        execute,
        result
      )
    )
    execute.request(
      ReportMicStateRequest(
        viewModel,
        liveId,
        speakState
      )
    )
  }
}
