/*
 * Success handler for the leave request: it ignores the response body, logs success together with
 * liveId and passes true to result.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RequestAnchorLeaveSuccess(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val liveId: Long,
  private val result: (Boolean) -> Unit
) : (String?) -> Unit {
  override fun invoke(
    p1: String?
  ) {
    execute.infoSelf("requestAnchorLeave success ,liveId=$liveId")
    result(true)
    // Posts true on the EVENT_DOWN_WHEAT channel after result runs. Subscribers are notified even
    // when result is a no-op such as RequestAnchorLeaveCallback.
    LiveEventBus.get().with("EVENT_DOWN_WHEAT").postValue(true)
  }
}
