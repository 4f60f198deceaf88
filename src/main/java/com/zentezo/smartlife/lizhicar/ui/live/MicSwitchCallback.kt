/*
 * Passes a mic-switch success flag straight on to the wrapped result callback.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class MicSwitchCallback(
    private val result: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        result(success)
    }
}
