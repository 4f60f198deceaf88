/*
 * Lists ten playback states; declaration order fixes each constant's ordinal.
 */
package com.zentezo.smartlife.lizhicar.player.core;

public enum PlayStatus {
    IDLE,
    PLAY,
    BUFFERING,
    PREPARED,
    STARTED,
    PLAYING,
    PAUSE,
    STOP,
    COMPLETE,
    ERROR
}
