// Stand-in for the HarmonyOS car voice SDK's media player registry (IntelligenceApiManager.getMediaPlayerManager()).
package com.huawei.hmsauto.intelligence.appmanager;

public class MediaPlayerManager {
    /** The callback the app registered: the car's voice assistant calls it. */
    public MediaPlayerCallback callback;
    public String packageName;

    public void registerMediaPlayerCallback(MediaPlayerCallback callback, String packageName) {
        this.callback = callback;
        this.packageName = packageName;
    }
}
