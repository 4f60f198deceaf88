/*
 * Suspend block that sends the leave request by calling notifyAnchorLeave on the view model's
 * repository with liveId, and returns the response unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import kotlinx.coroutines.CoroutineScope

class RequestAnchorLeaveRequest(
  private val viewModel: LiveViewModel,
  private val liveId: Long
) : suspend CoroutineScope.() -> IBaseResponse<String> {
  override suspend operator fun invoke(
    p1: CoroutineScope
  ): IBaseResponse<String> {
    return viewModel.mRepository.notifyAnchorLeave(
        liveId
    )
  }
}
