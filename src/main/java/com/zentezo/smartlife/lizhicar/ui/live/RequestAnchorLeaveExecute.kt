/*
 * Sets up an Execute for leaving the anchor position. The success handler reports true and posts
 * an event. The failure handler reports false. The request notifies the repository with liveId.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RequestAnchorLeaveExecute(
  private val liveId: Long,
  private val result: (Boolean) -> Unit,
  private val viewModel: LiveViewModel
) : (BaseViewModel<LizhiRepository>.Execute<String>) -> Unit {
  override fun invoke(
    execute: BaseViewModel<LizhiRepository>.Execute<String>
  ) {
    // The success handler receives liveId only so that it can include it in its log line.
    execute.onSuccess(
      RequestAnchorLeaveSuccess(
        execute,
        liveId,
        result
      )
    )
    execute.onFail(
      RequestAnchorLeaveFailure(
        execute,
        result
      )
    )
    execute.request(
      RequestAnchorLeaveRequest(
        viewModel,
        liveId
      )
    )
  }
}
