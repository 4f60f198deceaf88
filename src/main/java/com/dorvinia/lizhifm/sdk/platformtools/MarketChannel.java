/*
 * Reads the channel string through WalleChannelReader on every call and splits it on a colon into
 * a name and an ID, falling back to built-in defaults.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import com.meituan.android.walle.WalleChannelReader;

public class MarketChannel {

    private static String defaultChannelName = "LizhiFM";
    private static String defaultChannelId = "b0be7b4513b34e507adc5ea14b510676";
    private static String defaultChannel = defaultChannelName + ":" + defaultChannelId;

    public static String getMarketChannelName() {
        String channenl = WalleChannelReader.getChannel(AppContext.getContext());
        // A missing value, or one without a colon, is replaced by the default name:ID pair.
        if (StringUtils.isNullOrEmpty(channenl) || !channenl.contains(":")) {
            channenl = defaultChannel;
        }
        String channenlArray[] = channenl.split(":");
        // "a:b" yields two parts. "a:b:c" gives three parts and "a:" gives one, because split
        // drops trailing empty strings, so both fall back to the default.
        if (channenlArray.length == 2) {
            AppLogger.debug("getMarket channel name=%s", channenlArray[0]);
            return channenlArray[0];
        } else {
            return defaultChannelName;
        }
    }

    public static String getMarketChannelId() {
        String channenl = WalleChannelReader.getChannel(AppContext.getContext());
        if (StringUtils.isNullOrEmpty(channenl) || !channenl.contains(":")) {
            channenl = defaultChannel;
        }
        String channenlArray[] = channenl.split(":");
        if (channenlArray.length == 2) {
            AppLogger.debug("getMarket channel id=%s", channenlArray[1]);
            return channenlArray[1];
        } else {
            return defaultChannelId;
        }
    }
    
}
