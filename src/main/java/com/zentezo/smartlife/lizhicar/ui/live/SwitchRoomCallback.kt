package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Used wherever a (Boolean) -> Unit is expected; keeps the view model referenced while it lives.
 */
internal class SwitchRoomCallback(private val viewModel: LiveViewModel) : (Boolean) -> Unit {
    // The result flag is ignored; the message list is cleared either way.
    override fun invoke(result: Boolean) {
        viewModel.msgContents.clear()
    }
}
