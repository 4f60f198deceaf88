/*
 * Pairs visibility with the animation: show makes the view visible before starting it, and hide
 * stops it before taking the view out of layout with GONE.
 */
package com.zentezo.smartlife.lizhicar.view

import android.content.Context
import android.util.AttributeSet

/**
 * The screens' loading spinner: a MiniLoadingView that spins while shown and is off the screen once hidden.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MiniLoadingView(context, attrs) {

    fun show() {
        visibility = VISIBLE
        startAnimation()
    }

    fun hide() {
        stopAnimation()
        visibility = GONE
    }
}
