/*
 * Deferred action holding a fragment and a login flag; running it shows the fragment's confirm
 * dialog with that flag.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal class ShowConfirmLater(
    private val fragment: LiveRoomFragment,
    private val isLoginNow: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.showConfirmDialog(isLoginNow)
    }
}
