/*
 * Maps the active network from ConnectivityManager to a number code: none, WIFI, a mobile
 * generation taken from the telephony subtype, or unknown. The context comes from
 * AppContext.getContext, so AppContext must be set first.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtils {

    public static final int UNAVAILABLE = -1;
    public static final int UNKNOWN = 0;
    public static final int WIFI = -101;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_5G = 4;

    /**
     * -1 no network, -101 WIFI, 1..4 the mobile generation (2G..5G), 0 any other connection.
     */
    public static int getNetworkTypeCode() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or one not yet connected all give
        // UNAVAILABLE.
        if (info == null || !info.isConnected()) {
            return UNAVAILABLE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        // Other transports such as Ethernet, Bluetooth or VPN give UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return UNKNOWN;
        }
        // Example: HSPA gives NET_3G = 2 and LTE gives NET_4G = 3; subtypes not listed, including
        // the unknown one, give UNKNOWN = 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            default:
                return UNKNOWN;
        }
    }

    /**
     * The same as a label (AppInfo.getNetworkType): WIFI, 4G, UNAVAILABLE ...
     */
    public static String getNetworkType() {
        return AppInfo.getNetworkType();
    }
}
