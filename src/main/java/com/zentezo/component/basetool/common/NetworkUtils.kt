/*
 * Returns true only when a ConnectivityManager exists and its active network reports connected. A
 * missing service or no active network gives false.
 */
package com.zentezo.component.basetool.common

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
