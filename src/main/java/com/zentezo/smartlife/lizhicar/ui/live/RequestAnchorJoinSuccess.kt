/*
 * Success handler for the anchor-join request. It logs success, stores liveId, sets isAnchorJoin
 * and moves the live button to HANDS_UP_ALREADY on the view model. It then refreshes the anchor
 * list.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.main2.LiveButtonStatus

class RequestAnchorJoinSuccess(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val viewModel: LiveViewModel,
  private val liveId: Long
) : (String?) -> Unit {
  override fun invoke(p1: String?) {
    execute.infoSelf("apply mic request send successfully")
    viewModel.liveIdData.setValue(liveId)
    viewModel.isAnchorJoin = true
    viewModel.liveButtonStatusData.setValue(LiveButtonStatus.HANDS_UP_ALREADY)
    // The anchor list is reloaded for the same liveId only after the state updates above have been
    // set.
    viewModel.requestAnchorList(liveId)
  }
}
