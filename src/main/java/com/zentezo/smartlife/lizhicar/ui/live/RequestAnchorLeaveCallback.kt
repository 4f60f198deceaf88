/*
 * A result callback that takes the Boolean outcome and ignores it.
 */
package com.zentezo.smartlife.lizhicar.ui.live

// No-op result callback
object RequestAnchorLeaveCallback : (Boolean)->Unit {
  override fun invoke(
    p1:
    Boolean
  ) {
  }
}
