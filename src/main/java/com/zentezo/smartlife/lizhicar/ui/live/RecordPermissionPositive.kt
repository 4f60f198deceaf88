/*
 * Positive-button handler for the record-permission dialog: opens the app settings through the
 * fragment's activity, skipped when that activity is null, then dismisses the dialog in both
 * cases.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.DialogInterface

import com.zentezo.smartlife.lizhicar.ext.openAppSettings

internal class RecordPermissionPositive(private val fragment: LiveRoomFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.activity?.let { it.openAppSettings() }
        dialog.dismiss()
    }
}
