/*
 * Returns Build.MODEL, or an empty string if the platform leaves it null.
 */
package com.zentezo.component.basetool.common

import android.os.Build

object DeviceUtils {

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL ?: ""
    }
}
