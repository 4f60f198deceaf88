package com.zentezo.component.basetool.common

import android.content.Context

object ContextChecker {

    /**
     * A context is usable when it is set and its application context can be reached.
     */
    @JvmStatic
    fun isAvailable(context: Context?): Boolean {
        return context?.applicationContext != null
    }
}
