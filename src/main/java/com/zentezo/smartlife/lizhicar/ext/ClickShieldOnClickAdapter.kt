/*
 * Adapts a View.OnClickListener to the (View?) -> Unit shape that ClickShield.setOnClick takes,
 * forwarding each call.
 */
package com.zentezo.smartlife.lizhicar.ext

import android.view.View

internal class ClickShieldOnClickAdapter(private val listener: View.OnClickListener) : (View?) -> Unit {
    override fun invoke(view: View?) {
        listener.onClick(view)
    }
}
