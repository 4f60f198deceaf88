/*
 * A mic-switch callback that ignores the success flag.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object MicSwitchNoOp : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
