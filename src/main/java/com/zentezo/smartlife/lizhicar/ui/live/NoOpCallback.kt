package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Completion callback that ignores its Boolean and has no effect.
 */
internal object NoOpCallback : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {}
}
