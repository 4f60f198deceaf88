/*
 * Wraps a Boolean result callback; when handed a login dialog, it registers a forwarder that
 * reports success once login succeeds.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.ui.login.LoginDialogFragment

internal class CheckLoginDialogAction(private val result: (Boolean) -> Unit) : (LoginDialogFragment) -> Unit {
    override fun invoke(dialog: LoginDialogFragment) {
        dialog.setOnLoginSuccess(LoginResultForwarder(result))
    }
}
