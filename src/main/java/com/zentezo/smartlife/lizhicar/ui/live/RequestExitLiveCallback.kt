/*
 * Exit-request result callback that takes the outcome and does nothing with it.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object RequestExitLiveCallback : Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {

    }
}
