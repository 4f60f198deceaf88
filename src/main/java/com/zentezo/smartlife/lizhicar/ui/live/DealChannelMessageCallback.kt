/*
 * Accepts a Boolean result and does nothing with it.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object DealChannelMessageCallback : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {}
}
