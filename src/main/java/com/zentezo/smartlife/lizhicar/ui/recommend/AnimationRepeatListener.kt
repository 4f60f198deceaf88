/*
 * Restarts the given ValueAnimator whenever an animation it listens to ends, so attaching it to
 * that same animator loops playback.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import android.animation.Animator
import android.animation.ValueAnimator

class AnimationRepeatListener(private val valueAnimator: ValueAnimator) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        // Android also calls onAnimationEnd after cancel(), so a cancel restarts the animator
        // unless this listener is removed first.
        valueAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
