/*
 * Debug entry whose click starts a main-thread coroutine that calls carInfoDoKitOnClickDelay with
 * the context and this kit.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Debug kit that shows a dialog titled with its name.
 */
class CarInfoDoKit {
    val name = "车机信息"

    fun onClick(context: Context) {
        MainScope().launch { carInfoDoKitOnClickDelay(context, this@CarInfoDoKit, context) }
    }
}
