/*
 * Voice actions the app can carry out: playback, seeking, collecting, subscribing and the playing
 * dialog.
 */
package com.zentezo.smartlife.lizhicar.voice

/**
 * 语音控制指令，NONE 表示指令已处理
 */
enum class COMMAND {
    NONE,
    PLAY,
    PAUSE,
    PLAY_PAUSE,
    PREVIOUS,
    NEXT,
    SEEK_TO,
    COLLECT,
    CANCEL_COLLECT,
    SUBSCRIBE,
    UNSUBSCRIBE,
    OPEN_PLAYING_DIALOG,
    CLOSE_PLAYING_DIALOG
}
