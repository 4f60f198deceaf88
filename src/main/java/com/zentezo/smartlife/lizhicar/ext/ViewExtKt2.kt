package com.zentezo.smartlife.lizhicar.ext

import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.MotionEvent
import android.view.View
import com.zentezo.smartlife.lzbk.car.R

fun View.makeGone() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible() = visibility == View.VISIBLE

/**
 * Calls back on each touch-down on the view itself (not on a child that takes the touch). The
 * touch is consumed, so it does not reach a click listener of a parent.
 */
fun View.setOnTouchCallback(callback: () -> Unit) {
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            callback()
        }
        true
    }
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

var lastTime: Long = 0

fun View.startRotation() {
    // The tag keeps at most one rotation per view, so a repeated start does nothing.
    if (getTag(R.id.ext_animator) != null) {
        return
    }
    val animator = AnimatorInflater.loadAnimator(context, R.animator.anim_rotate)
    animator.setTarget(this)
    animator.start()
    setTag(R.id.ext_animator, animator)
}

fun View.stopRotation() {
    val animator = getTag(R.id.ext_animator) as Animator?
    animator?.cancel()
    // Clearing the tag lets a later startRotation create a new animator.
    setTag(R.id.ext_animator, null)
}
