/*
 * Groups the callback contracts the live players report through, with no state or logic of its
 * own. ILivePlayerListener carries one player's lifecycle steps, errors, an empty stream url,
 * in-stream bytes and a statistics report, while ILiveProtocolListener covers only init completion
 * and the first frame.
 */
package com.dorvinia.lizhifm.liveplayer;

import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveBasePlayer;

/**
 * Holds the listener interfaces of the live players.
 */
public class LivePlayerController {

    /**
     * Listener passed to RtmpPlayThread through RTMPPlayer.setPlayerListener.
     */
    public interface ILivePlayerListener {
        public void onInitResult(boolean res);

        public void onPrepare();

        public void onPrepared();

        public void onStartPlay();

        public void onPause(int message);

        public void onError(String msg);

        public void onNullStream(String url);

        public void onReceiveSynchronData(byte[] data, int size);

        public void reportData(long cnnTime, long bufferDur, long sendDur, int dropCount, long bps, long fps);
    }

    /**
     * Each callback names the player it concerns, so one listener can serve several players.
     */
    public interface ILiveProtocolListener {
        void onInitFinished(LiveInteractiveBasePlayer lip, boolean res);

        void onFirstFrameRecived(LiveInteractiveBasePlayer lip);
    }
}
