/*
 * Configures a dialog fragment's window once, on its first onStart, from hooks that subclasses
 * override. animMode picks a window animation style unless the channel disables dialog animations.
 * Gravity, offsets, size, dim level, focusability and cancelability come from the open methods.
 * onCreateView removes the title bar before the content is built.
 */
package com.zentezo.smartlife.lizhicar.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lzbk.car.R

/**
 * @desc   基类DialogFragment,点击外部屏幕区域收起
 */
abstract class BaseAnimDialogFragment : BaseMiniPlayerDialogFragment() {

    /**
     * These are the values animMode can return. NONE and DEFAULT are both -1 and match no branch
     * in setWindowAnimations, so either leaves the window's default animation.
     */
    protected val NONE = -1
    protected val TOP = 1
    protected val END = 2
    protected val BOTTOM_SCALE = 3

    protected val START = 0
    protected val BOTTOM = 4

    /**
     * Guards setWindowAnimations so the window is configured only on the first onStart, not on
     * every restart.
     */
    private var hadSetAnim = false
    protected val DEFAULT = -1
    abstract fun animMode(): Int

    protected open fun horizontalOffset(): Int {
        return 0
    }

    protected open fun verticalOffset(): Int {
        return 0
    }

    protected open fun attrGravity(): Int {
        return Gravity.START
    }

    /**
     * Returning true adds FLAG_NOT_FOCUSABLE, so the dialog window does not take input focus.
     */
    protected open fun supportClickPenetrate(): Boolean {
        return false
    }

    /**
     * Returning false sets dimAmount to 0. Returning true dims to 0.8 when dialog animations are
     * disabled, otherwise to 0.4.
     */
    protected open fun showBackgroundCover(): Boolean {
        return false
    }

    protected open fun attrHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    protected open fun attrWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    open fun cancelable(): Boolean {
        return true
    }

    private fun setWindowAnimations() {
        val window = dialog?.window
        // When animations are disabled, mode becomes NONE, which falls through every branch.
        val mode = if (ChannelManager.isDialogAnimDisabled()) NONE else animMode()
        when (mode) {
            START -> {
                window?.setWindowAnimations(R.style.anim_dialog_left_in)
            }
            TOP -> {
                window?.setWindowAnimations(R.style.anim_dialog_top_in)
            }
            END -> {
                window?.setWindowAnimations(R.style.anim_dialog_right_in)
            }
            BOTTOM -> {
                window?.setWindowAnimations(R.style.anim_dialog_bottom_trans)
            }
            BOTTOM_SCALE -> {
                window?.setWindowAnimations(R.style.anim_dialog_bottom_scale)
            }
        }

        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            if (supportClickPenetrate()) {
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            if (!showBackgroundCover()) {
                attributes.dimAmount = 0f
            } else {
                attributes.dimAmount = if (ChannelManager.isDialogAnimDisabled()) {
                    0.8f
                } else {
                    0.4f
                }
            }
            // A transparent background means only the fragment's content is drawn, with no default
            // dialog frame colour.
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, org.webrtc.R.color.transparent)))
            attributes.gravity = attrGravity()
            attributes.x = horizontalOffset()
            attributes.y = verticalOffset()
            attributes.width = attrWidth()
            attributes.height = attrHeight()
        }
        // setCanceledOnTouchOutside(true) also turns cancelability on, so setCancelable runs
        // afterwards; a false from cancelable() then disables both back and outside-touch cancel.
        getDialog()?.setCanceledOnTouchOutside(true)
        getDialog()?.setCancelable(cancelable())
    }

    private val handler = LifecycleHandler(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before content is set, so this precedes the inflation
        // in super.onCreateView.
        getDialog()?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        Logger2.infoSelf(this, "onStart")
        // This runs before super.onStart shows the dialog, so the first display already uses the
        // configured animation and attributes.
        if (!hadSetAnim) {
            hadSetAnim = true
            setWindowAnimations()
        }
        super.onStart()

    }

}
