/*
 * A result callback that takes the Boolean outcome and does nothing with it.
 */
package com.zentezo.smartlife.lizhicar.ui.live

// No-op result callback
object ReportMicStateCallback :
  (Boolean)->Unit {
  override fun invoke(
    p1:
    Boolean
  ) {
  }
}
