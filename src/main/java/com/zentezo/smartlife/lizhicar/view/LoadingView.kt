package com.zentezo.smartlife.lizhicar.view

import android.content.Context
import android.util.AttributeSet

/**
 * The screens' loading spinner: a MiniLoadingView that spins while shown.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MiniLoadingView(context, attrs) {

    fun show() {
        startAnimation()
    }

    fun hide() {
        stopAnimation()
    }
}
