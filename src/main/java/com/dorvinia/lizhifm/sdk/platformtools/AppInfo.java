/*
 * Collects app identity values into static fields when the class first loads: the build number and
 * version name come from SystemInfo, and the market name and channel ID come from MarketChannel.
 * All of them are read through AppContext, which must already hold a context. getNetworkType turns
 * the current network code into a readable label each time it is called.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import java.util.Locale;

public class AppInfo {
    
    /**
     * This runs before the static block, because static initializers run in textual order.
     */
    public static int buildNumber = SystemInfo.getBuildNumber(AppContext.getContext());
    public static String marketName;
    public static String versionName;
    public static String channelID;
    static {

        StringBuilder osBuffer = new StringBuilder();
        osBuffer.append("Android");
        osBuffer.append(" ");
        osBuffer.append(SystemInfo.getOsVersion());
        String osVersionString = osBuffer.toString();
        marketName = MarketChannel.getMarketChannelName();
        String marketId = MarketChannel.getMarketChannelId();
        channelID = marketId;
        versionName = SystemInfo.getVersionName(AppContext.getContext());
        String userAgentString = "LizhiFM/" + versionName + "_build" + buildNumber + " NetType/" + getNetworkType()
                + " Language/" + Locale.getDefault().getLanguage();
    }

    public static String getNetworkType() {
        int networkType = NetworkTypeUtils.getNetworkTypeCode();
        String networkCode;
        // Codes 1 to 4 map to 2G through 5G, and -101 maps to WIFI. Any code not listed, such as
        // 7, falls through to UNAVAILABLE, the same label as -1.
        switch (networkType) {
            case 0:
                networkCode = "UNKNOWN";
                break;
            case -1:
                networkCode = "UNAVAILABLE";
                break;
            case -101:
                networkCode = "WIFI";
                break;
            case 1:
                networkCode = "2G";
                break;
            case 2:
                networkCode = "3G";
                break;
            case 3:
                networkCode = "4G";
                break;
            case 4:
                networkCode = "5G";
                break;
            default:
                networkCode = "UNAVAILABLE";
                break;
        }

        return networkCode;
    }

}
