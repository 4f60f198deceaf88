package com.zentezo.smartlife.lizhicar.player.core;

import android.media.MediaPlayer;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Listener types take android.media.MediaPlayer, so callbacks receive a player object along with
 * their event.
 */
public interface IPlayer {

    /**
     * Callers must handle IOException when the url cannot be opened.
     */
    void play(String url) throws IOException;

    void start();

    void stop();

    void seekTo(int time);

    void pause();

    void reset();

    void release();

    void setVolume(float left, float right);

    void setOnPreparedListener(kotlin.jvm.functions.Function1<? super MediaPlayer, Unit> listener);

    void setOnCompletionListener(kotlin.jvm.functions.Function1<? super MediaPlayer, Unit> listener);

    /**
     * Has the same shape as MediaPlayer.OnErrorListener: the player plus two integer codes.
     */
    void setOnErrorListener(kotlin.jvm.functions.Function3<? super MediaPlayer, ? super Integer, ? super Integer, Unit> listener);

    /**
     * Reports PlayStatus changes to a single listener.
     */
    void setOnPlayStatusChange(kotlin.jvm.functions.Function1<? super PlayStatus, Unit> listener);

    /**
     * Playing state, position and duration are set by the caller, and their getters return those
     * values.
     */
    void setPlaying(boolean playing);

    boolean isPlaying();

    void setCurrentPosition(int position);

    int getCurrentPosition();

    void setDuration(int duration);

    int getDuration();

    Function1<MediaPlayer, Unit> getOnPreparedListener();

    Function1<MediaPlayer, Unit> getOnCompletionListener();

    Function3<MediaPlayer, Integer, Integer, Unit> getOnErrorListener();

    Function1<PlayStatus, Unit> getOnPlayStatusChange();

    void setSpeed(float speedParam);
    
    void setAudioAttributes(Integer usage, Integer contentType);
}
