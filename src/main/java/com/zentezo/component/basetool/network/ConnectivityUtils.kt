/*
 * Maps the active network's legacy type and subtype to a short label.
 */
package com.zentezo.component.basetool.network

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object ConnectivityUtils {

    /**
     * "wifi", "2g", "3g", "4g", "5g", "ethernet" or "none" for the active network; "未知" when the
     * kind cannot be told.
     */
    @JvmStatic
    fun getCurrentNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No service or no active network gives "none", and so does a network that is present but
        // not connected.
        val info = manager?.activeNetworkInfo ?: return "none"
        if (!info.isConnected) return "none"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            // Among mobile subtypes, GPRS, EDGE, CDMA and 1xRTT give "2g", LTE gives "4g" and NR
            // gives "5g". Every other subtype, unknown ones included, is counted as "3g".
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> "2g"
                TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                TelephonyManager.NETWORK_TYPE_NR -> "5g"
                else -> "3g"
            }
            else -> "未知"
        }
    }
}
