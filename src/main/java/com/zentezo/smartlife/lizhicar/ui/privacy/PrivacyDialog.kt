/*
 * Opens the legal-text dialog of a given type on this activity. The type is copied into the
 * fragment arguments under ARG_KEY, and any unrecognised value is mapped to TYPE_RULE. A fresh
 * PrivacyContentDialogFragment is then shown under the "PrivacyDialog" tag.
 */
package com.zentezo.smartlife.lizhicar.ui.privacy

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * 根据类型展示隐私弹窗
 * @param privacyType 隐私弹窗类型，[PrivacyContentDialogFragment.TYPE_PRIVACY] 或 [PrivacyContentDialogFragment.TYPE_SERVICE] 或 [PrivacyContentDialogFragment.TYPE_FEEDBACK] 或 [PrivacyContentDialogFragment.TYPE_RULE]
 */
fun FragmentActivity.showPrivacyDialog(privacyType: String) {
    val privacyParams = Bundle().apply {
        when (privacyType) {
            PrivacyContentDialogFragment.TYPE_PRIVACY -> putString(PrivacyContentDialogFragment.ARG_KEY, PrivacyContentDialogFragment.TYPE_PRIVACY)
            PrivacyContentDialogFragment.TYPE_SERVICE -> putString(PrivacyContentDialogFragment.ARG_KEY, PrivacyContentDialogFragment.TYPE_SERVICE)
            PrivacyContentDialogFragment.TYPE_FEEDBACK -> putString(PrivacyContentDialogFragment.ARG_KEY, PrivacyContentDialogFragment.TYPE_FEEDBACK)
            else -> putString(PrivacyContentDialogFragment.ARG_KEY, PrivacyContentDialogFragment.TYPE_RULE)
        }
    }
    PrivacyContentDialogFragment().apply {
        arguments = privacyParams
    }.also { fragment ->
        if (isFinishing) return
        // Reached only when the activity is not finishing. No existing fragment is looked up by
        // tag, so each call adds a new dialog.
        fragment.show(supportFragmentManager, "PrivacyDialog")
    }
}
