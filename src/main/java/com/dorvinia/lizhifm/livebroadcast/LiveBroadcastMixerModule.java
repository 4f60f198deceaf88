/*
 * Mixer thread that receives record-status callbacks; the init result and USB mic notifications
 * are accepted with empty bodies. MixerModuleListener, implemented by LiveBroadcastController,
 * supplies it with the high quality state and voice-connect samples.
 */
package com.dorvinia.lizhifm.livebroadcast;

/**
 * 直播混音模块
 */

public class LiveBroadcastMixerModule extends Thread implements LiveBroadcastSystemRecord.VoiceRecordListener {

    public void notifyInitResult(boolean isSuc){
    }

    @Override
    public void onUsbMicStatusChanged(boolean status) {
    }

    public interface MixerModuleListener {
        boolean getEnableHighQuality();
        short[] getVoiceConnectData(int min);
        void onUsbMicStatusChanged(boolean status);
    }
}
