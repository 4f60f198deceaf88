/*
 * Defines callbacks that run when a DialogFragment's root view is created and destroyed, and a
 * factory that picks the hook from the channel check.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.view.View
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager

/**
 * 主要对一些渠道定制的展示或者点击事件等做hook
 */
abstract class FragmentHook {

    abstract fun onViewCreated(rootView: View, fragment: DialogFragment)

    abstract fun onViewDestroyed(rootView: View, fragment: DialogFragment)

    companion object {
        // Returns a new DefaultFragmentHook only when the channel is custom, otherwise null.
        fun create(): FragmentHook? {
            if (ChannelManager.isCustomChannel()) {
                return DefaultFragmentHook()
            }
            return null
        }
    }
}
