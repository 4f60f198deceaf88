/*
 * Abstraction over audio focus: focus is requested with a callback that receives a Boolean result,
 * released with abandonAudioFocusRequest, and changes reach one registered listener as one of four
 * AudioStatus values.
 */
package com.zentezo.smartlife.lizhicar.player.focus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IAudioFocus {

    /**
     * The callback is a Kotlin Function1, so a Java lambda must return Unit.INSTANCE.
     */
    void requestFocus(Function1<? super Boolean, Unit> requestFocusCallback);

    void abandonAudioFocusRequest();

    void setonAudioFocusChange(OnAudioStatusChangeListener audioStatusChangeListener);

    enum AudioStatus {
        /**
         * 播放
         */
        PLAY,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 停止
         */
        STOP,
        /**
         * 暂时降低音量
         */
        DOWN_VOLUME
    }

    interface OnAudioStatusChangeListener {
        void onAudioFocusChange(AudioStatus status);
    }
}
