/*
 * Shows a confirm dialog in one of two ways, chosen by ChannelManager: a platform AlertDialog, or
 * a ConfirmDialog fragment under the tag "ConfirmDialog" that replaces any earlier one. In the
 * AlertDialog path a shared handled flag lets a dialog closed by a button or a cancel skip the
 * dismiss fallback, so negativeButtonClick runs at most once.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.dialog.ConfirmDialog
import com.zentezo.smartlife.lizhicar.ext.Logger2

object DialogUtils {

    fun showCommonDialog(
        activity: FragmentActivity?,
        title: String?,
        message: String,
        positiveButton: String,
        cancelString: String?,
        positiveButtonClick: ((DialogInterface) -> Unit)? = null,
        negativeButtonClick: ((DialogInterface) -> Unit)? = null,
        cancelable: Boolean = true,
        subMessage:String = "",
    ): Dialog? {
        // With no activity nothing is shown and the caller gets null.
        activity ?: return null
        if (ChannelManager.useSystemAlertDialog()) {
            var builder = AlertDialog.Builder(activity)
            // subMessage is appended with no separator, and the title is used only by the
            // ConfirmDialog path.
            builder.setMessage(message+subMessage)
            builder.setCancelable(cancelable)
            var handled = false
            builder.setPositiveButton(
                positiveButton
            ) { dialog, id ->
                handled = true
                positiveButtonClick?.invoke(dialog)
            }
            // With a null cancelString there is no negative button, and only a cancel or a
            // dismissal reaches negativeButtonClick; the ConfirmDialog path uses "取消" instead.
            if (cancelString != null) {
                builder.setNegativeButton(
                    cancelString
                ) { dialog, id -> handled = true; negativeButtonClick?.invoke(dialog) }
            }
            builder.setOnCancelListener {
                handled = true
                negativeButtonClick?.invoke(it)
            }
            // A dismissal that came from neither a button nor a cancel still reports as negative.
            builder.setOnDismissListener {
                if (!handled) {
                    handled = true
                    negativeButtonClick?.invoke(it)
                }
            }
            var dialog = builder.create()
            // The window is kept unfocusable while it is shown, so showing it does not bring back
            // the hidden system bars.
            if (ChannelManager.isImmersiveMode()) {
                dialog.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }
            dialog.show()
            if (ChannelManager.isImmersiveMode()) {
                dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                // Once the immersive flags are on the decor view, focus is allowed again so the
                // dialog can take input.
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            return dialog
        } else {
            // Dismissing the earlier dialog under the same tag leaves at most one on screen.
            val oldDialog = activity.supportFragmentManager.findFragmentByTag("ConfirmDialog")
            if (oldDialog is DialogFragment) {
                oldDialog.dismissAllowingStateLoss()
                Logger2.infoSelf(this, "ConfirmDialog dismissAllowingStateLoss")
            }
            val commonDialog = ConfirmDialog.newInstance(title = title ?:"",content = message, confirmText = positiveButton, cancelText = cancelString ?:"取消",contentSub = subMessage)
            // Both callbacks use dialog!!, so they throw if the fragment has no dialog when
            // clicked.
            commonDialog.setConfirmAction {
                positiveButtonClick?.invoke(commonDialog.dialog!!)
            }
            commonDialog.setCancelAction {
                negativeButtonClick?.invoke(commonDialog.dialog!!)
            }
            commonDialog.show(activity.supportFragmentManager,"ConfirmDialog")
            // show() commits a fragment transaction, so the dialog may not exist yet and callers
            // can get null.
            return commonDialog.dialog
        }

    }

    fun showSelectDialog(
        activity: FragmentActivity,
        content: String = "",
        secondsToDismiss:Int = 1,
        dismissFunc: ((timeout:Int)->Unit)? = null,
        cancelable: Boolean = true
    ) {
    }
}
