/*
 * Success handler for the mic-state report: it ignores the response body, which may be null, logs
 * success through the Execute and passes true to result.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class ReportMicStateSuccess(
  private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
  private val result: (Boolean) -> Unit
) : (String?) -> Unit {
  override fun invoke(
    p1: String?
  ) {
    execute.infoSelf("reportMicStateSuccess")
    result(true)
  }
}
