/*
 * Fades an IPlayer's volume linearly from startVolume to endVolume over 6000 ms, setting both
 * channels to the same level on each frame. For example, from 0.2 to 1.0, the level at 3000 ms is
 * 0.6. If a frame's setVolume throws, the animation is cancelled. Both the cancel and end
 * listeners then jump to endVolume, and onEnd runs afterwards, since Android follows a cancel with
 * onAnimationEnd. Call it on a thread with a Looper.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.zentezo.smartlife.lizhicar.player.core.IPlayer

/**
 * Describe： 音量渐变
 */

fun IPlayer.animateVolume(
    startVolume: Float,
    endVolume: Float,
    onEnd: (() -> Unit)? = null
) {
    val animator = ValueAnimator.ofFloat(startVolume, endVolume)
    animator.duration = 6000
    animator.interpolator = LinearInterpolator()
    animator.addUpdateListener { animation ->
        applyAnimatedVolume(this, animation)
    }
    // 处理动画被取消的情况
    animator.addListener(object : Animator.AnimatorListener {
        // A cancel by any caller holding the animator also lands here.
        override fun onAnimationCancel(animator: Animator) {
            Logger2.info("VolumeGradient", "animation be canceled !!")
            // 取消后直接设置到目标音量
            try {
                setVolume(endVolume, endVolume)
            } catch (ex: Exception) {
                Logger2.error("VolumeGradient", "set volume error $ex")
            }
        }

        override fun onAnimationStart(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
    })
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
        }

        // Also runs after a cancel, so onEnd fires for both finished and aborted fades.
        override fun onAnimationEnd(animator: Animator) {
            Logger2.info("VolumeGradient", "animation has end !!")
            try {
                setVolume(endVolume, endVolume)
            } catch (ex: Exception) {
                Logger2.error("VolumeGradient", "set volume error $ex")
            }
            onEnd?.invoke()
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}

    })
    animator.start()
}

private fun applyAnimatedVolume(volumeGradient: IPlayer, animator: ValueAnimator) {
    val value = animator.animatedValue as Float
    Logger2.info("VolumeGradient", "the volume is $value")
    try {
        volumeGradient.setVolume(value, value)
    } catch (ex: Exception) {
        // 设置音量失败时取消动画
        Logger2.error("VolumeGradient", "set volume error $ex")
        // Stops further frames, so the volume is not set again at each step after a failure.
        animator.cancel()
    }
}
