/*
 * Wraps a single RTMPPlayer for one interactive live stream and turns its callbacks into the
 * interactive player interfaces. setDataSource keeps or resumes the current player when the URL is
 * unchanged; otherwise startPlay opens a new connection and registers this object as the player's
 * listener. The player's callbacks update playerStatus, and a status change reaches the listener
 * only when it differs from the last one reported. Init outcomes and first frames go to the
 * protocol listener, which the multi-player in this document uses to race several connections.
 * startTime is set when a connection starts and is read when the init result arrives, to report
 * how long connecting took.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.net.Uri;

import com.dorvinia.lizhifm.liveinteractive.utils.HttpDnsEngine;
import com.dorvinia.lizhifm.liveplayer.LivePlayerController;
import com.dorvinia.lizhifm.liveplayer.RTMPPlayer;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractiveRtmpPlayer extends LiveInteractiveBasePlayer implements LivePlayerController.ILivePlayerListener{
    private RTMPPlayer player;
    /**
     * Passed directly to RTMPPlayer.setDataSource as its timeout argument. setConnectTimeoutSec
     * overwrites it.
     */
    private int timeoutMs = 5;
    private String url;
    private ILiveInteractivePlayerListener listener;
    private IRtmpPlayerInternalStateListener stateListener;
    /**
     * The last status sent to the listener. Each callback compares against it, so repeated
     * callbacks do not report the same status twice.
     */
    private PlayerStatusInternal playerStatus = PlayerStatusInternal.IDLE;
    private LivePlayerController.ILiveProtocolListener protocolListener;
    /**
     * Wall-clock time at which startPlay began the current connection. onInitResult measures the
     * connection time from it.
     */
    private long startTime = 0;


    @Override
    public long getCurrentPosition() {
        if(player != null){
            return player.getPosition();
        }
        return 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setMuted(boolean isMuted) {
        AppLogger.debug("LiveInteractiveRtmpPlayer mutePlayer muted = " + isMuted);
        if(player != null){
            player.setMuted(isMuted);
        }
    }

    @Override
    public void setConfig(MultiUrlModule module) {

    }

    @Override
    public void setDataSource(String playStreamUrl) {
        AppLogger.debug("LiveInteractiveRtmpPlayer playStream url = %s",playStreamUrl);
        // Stays false when the URL differs, when no player exists, when the stopped player had to
        // be released, or when an exception is thrown before it is set. In each of these cases a
        // new connection is started below.
        boolean isSameStream = false;
        // Reuse the current player when the same stream is still playing or can be resumed
        if(null != url && url.equals(playStreamUrl)) {
            try {
                if(null != player) {
                    // A player that is not playing but is still running is resumed instead of
                    // reconnected. A player that is no longer running is detached and released, so
                    // startPlay builds a new one.
                    if(!player.isPlaying2()) {
                        if(player.isRunning()){
                            player.resume();
                            isSameStream = true;
                        }else{
                            // The listeners are cleared before release, so that callbacks from the
                            // discarded player are no longer routed here.
                            player.setPlayerListener(null);
                            player.setInternalStateListener(null);
                            player.release();
                            player = null;
                            isSameStream = false;
                        }
                    } else {
                        isSameStream = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.error("LiveInteractiveRtmpPlayer playStream exception = %s",e.toString());
            }
        }

        // On this path the URL is stored even when it is null, but a connection starts only for a
        // non-null URL. For example, a null URL clears url and leaves the player untouched.
        if(!isSameStream) {
            this.url = playStreamUrl;
            if(null != playStreamUrl) {
                startPlay();
            }
        }
    }

    @Override
    public void setCacheMs(int volume) {

    }

    @Override
    public void setStateListener(IRtmpPlayerInternalStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setProtocolListener(LivePlayerController.ILiveProtocolListener protocolListener) {
        this.protocolListener = protocolListener;
    }

    @Override
    public void setConnectTimeoutSec(int size) {
        this.timeoutMs = size;
    }

    @Override
    public void setListener(ILiveInteractivePlayerListener listener) {
        AppLogger.debug("LiveInteractiveRtmpPlayer setPlayerListener listener " + listener);
        this.listener = listener;
    }

    @Override
    public void release() {
        AppLogger.debug("LiveInteractiveRtmpPlayer release");
        // The player is detached from both listeners, then stopped, then released, and the
        // reference is dropped. An exception at any step is logged and skips the remaining steps.
        if(null != player) {
            try {
                player.setPlayerListener(null);
                player.setInternalStateListener(null);
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                AppLogger.debug("LiveInteractiveRtmpPlayer release exception = %s",e.toString());
            }
        }

        // The listeners are cleared even when no player exists, so nothing further is reported
        // until new listeners are set.
        listener = null;
        stateListener = null;
    }

    @Override
    public void stop() {
        AppLogger.debug("LiveInteractiveRtmpPlayer stop");
        if (null != player) {
            player.stop();
        }
    }

    @Override
    public void onError(String errorInfo) {
        AppLogger.debug("LiveInteractiveRtmpPlayer onError: %s",errorInfo);
    }

    /**
     * The protocol listener learns the outcome first. After that, an analytics event is posted
     * with the elapsed time, the result as 1 or 0, and the host part of the URL as returned by
     * HttpDnsEngine.
     */
    @Override
    public void onInitResult(boolean isSuc) {
        AppLogger.debug("LiveInteractiveRtmpPlayer onInitFinished player failed ");
        if(null != protocolListener){
            protocolListener.onInitFinished(this,isSuc);
        }
        String formatUrl = HttpDnsEngine.getInstance().getUrlHost(url);
        try {
            // Example: startPlay at 1000 ms and the init result at 1350 ms give a reported
            // timeoutMs of 350. This local shadows the field of the same name.
            long timeoutMs = System.currentTimeMillis() - startTime;
            JSONObject callbackjson = new JSONObject();
            callbackjson.put("timeoutMs", timeoutMs);
            callbackjson.put("result", isSuc == true ? 1 : 0);
            callbackjson.put("cdnNodeIP",formatUrl);
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_TCP", callbackjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPrepare() {
        if (null != listener) {
            if(playerStatus!= PlayerStatusInternal.PREPARING) {
                playerStatus = PlayerStatusInternal.PREPARING;
                listener.onLivePlayerStateChanged(playerStatus);
            }
        }
    }

    @Override
    public void onStartPlay() {
        AppLogger.debug("LiveInteractiveRtmpPlayer onStartPlay");
        if(null != protocolListener){
            protocolListener.onFirstFrameRecived(this);
        }
        if(null != listener) {
            if(playerStatus!= PlayerStatusInternal.PLAYING) {
                playerStatus = PlayerStatusInternal.PLAYING;
                listener.onLivePlayerStateChanged(playerStatus);
            }
        }

    }

    @Override
    public void onPause(int reason) {
        AppLogger.debug("LiveInteractiveRtmpPlayer onPause what = %d", reason);
        // Reason 201 and reason 203 each get a text message; any other reason is forwarded with an
        // empty message.
        String msg = "";
        if (201 == reason) {
            msg = "Rtmp Init failed callback!";
        } else if (203 == reason) {
            msg = "Rtmp Init suc,but read data failed!";
        }

        if(null != listener) {
            listener.onLivePlayerError(reason, msg);
        }

        if(null != listener) {
            if(playerStatus!= PlayerStatusInternal.PAUSE) {
                playerStatus = PlayerStatusInternal.PAUSE;
                listener.onLivePlayerStateChanged(playerStatus);
            }
        }

        // A pause is also reported as a failed init. This makes the multi-player's onInitFinished
        // stop this player and remove it from its candidates.
        if(null != protocolListener){
            protocolListener.onInitFinished(this,false);
        }

    }

    @Override
    public void onNullStream(String streamUrl) {
        AppLogger.debug("LiveInteractiveRtmpPlayer onNullStream: %s",streamUrl);
        if(null != listener) {
            listener.onNullStream(streamUrl);
        }
    }

    @Override
    public void onPrepared() {
        // Playback resumes as soon as the player reports that it is prepared. Any exception is
        // logged and not propagated.
        try {
            if(null != player) {
                player.resume();
            }
        } catch (Exception e) {
            AppLogger.error("LiveInteractiveRtmpPlayer onPrepared %s",e.toString());
        }
    }

    @Override
    public void reportData(long badPackageRevPackCount, long totalPackageRevPackCount, long totalRevByte, int bitrate, long totalVideoFrameCount, long badVideoFrameCount) {

    }

    @Override
    public void onReceiveSynchronData(byte[] data, int len) {
        // The synchronisation data and its length are passed through unchanged.
        if(null != listener){
            listener.onGetSynchronData(data,len);
        }
    }

    private void startPlay() {
        AppLogger.debug("LiveInteractiveRtmpPlayer startPlay timeout = %d", timeoutMs);
        try {
            // An existing player is reset and reused; otherwise a new one is created.
            if (null == player) {
                player = new RTMPPlayer(null);
            } else {
                player.reset();
            }

            // startTime is recorded before setDataSource, so the time reported in onInitResult
            // covers the whole connection attempt. Both listeners are attached before play.
            startTime = System.currentTimeMillis();
            player.setDataSource(null, Uri.parse(url), timeoutMs);
            player.setPlayerListener(this);
            player.setInternalStateListener(stateListener);
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LiveInteractiveRtmpPlayer startPlayer: %s"+e.toString());
        }
    }
}
