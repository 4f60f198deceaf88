// Stand-in for the HarmonyOS car voice SDK entry com.huawei.hmsauto.intelligence.appmanager.IntelligenceApiManager.
package com.huawei.hmsauto.intelligence.appmanager;

import android.content.Context;

public class IntelligenceApiManager {
    private static final MediaPlayerManager mediaPlayerManager = new MediaPlayerManager();

    public static void init(Context context) {
    }

    public static MediaPlayerManager getMediaPlayerManager() {
        return mediaPlayerManager;
    }
}
