/*
 * Supplies a FragmentHook whose two callbacks do nothing, leaving the dialog fragment's views as
 * they are.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.view.View
import androidx.fragment.app.DialogFragment

class DefaultFragmentHook : FragmentHook() {
    override fun onViewCreated(rootView: View, fragment: DialogFragment) {
    }

    override fun onViewDestroyed(rootView: View, fragment: DialogFragment) {
    }
}
