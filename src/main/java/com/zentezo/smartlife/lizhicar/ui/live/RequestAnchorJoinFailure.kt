/*
 * Failure handler for the anchor-join request: it logs the error text through the Execute, then
 * sets muteStateData to true on the shared view model.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RequestAnchorJoinFailure(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val viewModel: LiveViewModel
) : (String) -> Unit {
  override fun invoke(
    it: String
  ) {
    execute.errorSelf("requestAnchorJoin,e=$it")
    viewModel.muteStateData.setValue(true)
  }
}
