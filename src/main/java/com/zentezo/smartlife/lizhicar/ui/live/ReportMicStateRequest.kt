/*
 * Suspend block that sends the mic-state report by calling reportMicState on the view model's
 * repository with liveId and speakState, and returns the raw response.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import kotlinx.coroutines.CoroutineScope

class ReportMicStateRequest(
  private val viewModel: LiveViewModel,
  private val liveId: Long,
  private val speakState: Int
) : suspend CoroutineScope.() -> IBaseResponse<String> {
  override suspend operator fun invoke(
    p1: CoroutineScope
  ): IBaseResponse<String> {
    return viewModel.mRepository.reportMicState(liveId, speakState)
  }
}
