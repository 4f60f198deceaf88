/*
 * Failure handler for the leave request: it logs the error text through the Execute, then passes
 * false to result so the caller learns the leave failed.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class RequestAnchorLeaveFailure(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val result: (Boolean) -> Unit
) : (String) -> Unit {
  override fun invoke(
    it: String
  ) {
    execute.errorSelf("requestAnchorLeave,e=$it")
    result(false)
  }
}
