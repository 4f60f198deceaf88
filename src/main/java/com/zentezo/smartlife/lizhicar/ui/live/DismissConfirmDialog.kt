/*
 * Closes whatever dialog it is given, for use as a button handler.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.DialogInterface

internal object DismissConfirmDialog : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
