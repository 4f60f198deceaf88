/*
 * Only an Activity has a finishing or destroyed state checked here, so application and service
 * contexts always pass and only null always fails.
 */
package com.zentezo.component.basetool.common

import android.app.Activity
import android.content.Context

object ContextChecker {
    /**
     * A context can be used unless it is missing or is an activity that is finishing or destroyed.
     */
    @JvmStatic
    fun isAvailable(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            return !context.isFinishing && !context.isDestroyed
        }
        return true
    }
}
