// Stand-in for Walle's channel reader (com.meituan.android.walle, not served): this build carries no channel block.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    /**
     * The channel written into the APK's signing block; a build without one has none.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
