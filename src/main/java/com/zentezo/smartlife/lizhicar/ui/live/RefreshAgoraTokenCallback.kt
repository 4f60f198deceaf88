/*
 * Sets up an Execute for a token refresh that returns an AnchorItem. It attaches a success
 * handler, built from the Execute, type and view model, and a failure handler built from the
 * Execute alone. It then starts the request built by refreshAgoraTokenRequest, using the view
 * model, type and channelId captured at construction.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RefreshAgoraTokenCallback(
  private val type: Int,
  private val viewModel: LiveViewModel,
  private val channelId: Long
) : (BaseViewModel<LizhiRepository>.Execute<AnchorItem>) -> Unit {
  override fun invoke(
    execute: BaseViewModel<LizhiRepository>.Execute<AnchorItem>
  ) {
    execute.onSuccess(
      RefreshAgoraTokenSuccessCallback(
        execute,
        type,
        viewModel
      )
    )
    execute.onFail(RefreshAgoraTokenErrorCallback(execute))
    execute.request {
      refreshAgoraTokenRequest(
        viewModel,
        type,
        channelId
      )
    }
  }
}
