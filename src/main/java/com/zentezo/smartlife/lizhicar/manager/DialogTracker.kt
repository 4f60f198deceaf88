/*
 * Keeps the open dialog fragments in the order they were added, so callers can ask which kind of
 * dialog is on top. Callers must add a dialog when it is shown and remove it when it closes,
 * because the last element is taken as the topmost.
 */
package com.zentezo.smartlife.lizhicar.manager

import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.dialog.ConfirmDialog
import com.zentezo.smartlife.lizhicar.dokit.DokitHarmonyVoiceControlDialog
import com.zentezo.smartlife.lizhicar.dokit.DokitVoiceControlDialog
import com.zentezo.smartlife.lizhicar.ui.operate.OperateDialogFragment
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastDialog

/**
 * Description: dialog管理
 */
object DialogTracker {

    // 按打开顺序跟踪当前打开的 dialog
    private val dialogs = LinkedHashSet<DialogFragment>()

    fun addDialog(dialogFragment: DialogFragment) {
        // These three dialog types are never tracked, so they never count as the top dialog even
        // while shown above another one.
        if (dialogFragment is DokitHarmonyVoiceControlDialog || dialogFragment is DokitVoiceControlDialog || dialogFragment is ConfirmDialog) {
            return
        }
        // Adding a fragment that is already in the set keeps its old position, because
        // LinkedHashSet ignores duplicates.
        dialogs.add(dialogFragment)
    }

    fun removeDialog(dialogFragment: DialogFragment) {
        dialogs.remove(dialogFragment)
    }

    // 是否运营层的dialog处于最上层
    fun isTopOperateDialog(): Boolean {
        // With an empty set this returns false instead of letting last() throw; the check at the
        // podcast method does the same.
        if (dialogs.size < 1) return false
        return dialogs.last() is OperateDialogFragment
    }

    // 是否播客dialog处于最上层
    fun isTopPodCastDialog(): Boolean {
        if (dialogs.size < 1) return false
        return dialogs.last() is PodCastDialog
    }
}
