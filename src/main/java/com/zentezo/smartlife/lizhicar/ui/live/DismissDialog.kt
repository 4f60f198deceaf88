/*
 * Dismisses any DialogInterface passed in, with no other side effect.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.DialogInterface

internal object DismissDialog : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
