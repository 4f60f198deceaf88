/*
 * Cancels pending posts of the same runnable before posting it again: repost at 0 and at 100, both
 * with delay 300, runs it once, at 400.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.os.Handler

fun Handler.repost(runnable: Runnable, delay: Long) {
    removeCallbacks(runnable)
    postDelayed(runnable, delay)
}
