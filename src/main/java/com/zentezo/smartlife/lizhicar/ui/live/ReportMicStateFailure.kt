/*
 * Failure handler for the mic-state report: it logs the error text through the Execute, then
 * passes false to result so the caller learns the report failed.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class ReportMicStateFailure(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val result: (Boolean) -> Unit
) : (String) -> Unit {
  override fun invoke(
    it: String
  ) {
    execute.errorSelf("reportMicStateFailed, e$it")
    result(false)
  }
}
