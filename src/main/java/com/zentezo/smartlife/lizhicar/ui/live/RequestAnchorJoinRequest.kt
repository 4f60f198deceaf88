/*
 * Suspend block that sends the anchor-join application by calling applyLivePermission with liveId,
 * a fixed 0 and an empty string, and returns the response unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import kotlinx.coroutines.CoroutineScope

class RequestAnchorJoinRequest(
  private val viewModel: LiveViewModel,
  private val liveId: Long
) : suspend CoroutineScope.() -> IBaseResponse<String> {
  override suspend operator fun invoke(
    p1: CoroutineScope
  ): IBaseResponse<String> {
    return viewModel.mRepository.applyLivePermission(liveId, 0, "")
  }
}
