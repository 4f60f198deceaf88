package com.dorvinia.lizhifm.livebroadcast;

/**
 * Implemented by the controller; onInitRtmpSuccess reports failed initialisation as well as
 * success.
 */
public interface LiveBroadcastRtmpPusher$RtmpPusherListener {
    void onInitRtmpStart(String rtmpUrl);
    void onInitRtmpSuccess(boolean isSuc, int paramInt);
    void onInitRtmpfinished();
    void onNetworkInterrupt(String rtmpUrl);
}
