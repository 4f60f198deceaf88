/*
 * A mute-all callback that ignores its Boolean result.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object MuteAllNoOp : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
