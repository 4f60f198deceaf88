/*
 * Runs one heartbeat through the view model and discards its completion callback.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class HeartBeatOptTask(private val model: LiveViewModel) : () -> Unit {
    override fun invoke() {
        model.sendHeartBeat {}
    }
}
