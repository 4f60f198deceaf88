/*
 * Guards a view's click listener so that after an accepted click, further clicks within the
 * interval are only tracked and never reach the listener; setClickListener builds a new shield on
 * each call, so each call starts its own timing.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.view.View
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ClickShield @JvmOverloads constructor(private val view: View) : View.OnClickListener {

    companion object {
        private var defaultInterval = 500L
    }

    private var interval: Long = defaultInterval

    private var lastClickTime: Long = 0

    private var listener: ((View?) -> Unit)? = null

    fun setOnClick(listener: (View?) -> Unit) {
        this.listener = listener
        view.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        var now = System.currentTimeMillis()
        if (now < lastClickTime) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // lastClickTime holds the earliest time the next click is accepted: a click at 1000 stores
        // 1500, a click at 1300 is dropped, and a click at 1500 passes.
        lastClickTime = now + interval
        listener?.invoke(v)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}

/**
 * Sets a click listener that drops repeated clicks, through ClickShield.
 */
fun View.setClickListener(listener: (View?) -> Unit) {
    ClickShield(this).setOnClick(listener)
}
