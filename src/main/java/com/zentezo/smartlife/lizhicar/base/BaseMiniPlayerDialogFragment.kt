package com.zentezo.smartlife.lizhicar.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ui.main2.player.MiniPlayerFragment

open class BaseMiniPlayerDialogFragment:BaseDialogFragment() {
    var mFragmentContainer: FrameLayout? = null
    open fun isNeedMiniPlayerFragment(): Boolean {
        return false
    }


    /**
     * The mini player is added only when the channel supports it and the subclass opts in through
     * isNeedMiniPlayerFragment, into the layout's miniPlayerFragmentContainer.
     */
    fun addMiniPlayer(view: View) {
        if (!ChannelManager.isMiniPlayerChannel()) {
            return
        }
        if (!isNeedMiniPlayerFragment()) {
            return
        }
        val isViewGroup=view is ViewGroup
        // the dialog's layout holds the container, under the id the main screen's one has
        mFragmentContainer = mFragmentContainer ?: view.findViewById(com.zentezo.smartlife.lzbk.car.R.id.miniPlayerFragmentContainer)
        Logger2.infoSelf(this, "addMiniPlayer")
        MiniPlayerFragment().let {
            childFragmentManager.beginTransaction().run {
                replace(mFragmentContainer!!.id, it, (this@BaseMiniPlayerDialogFragment.javaClass::getName).toString())
                commit()
            }
        }
    }

    /**
     * This runs after the base view setup, so mFragmentContainer has to be assigned before
     * super.onViewCreated returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addMiniPlayer(view)
    }

}
