/*
 * Declares speech playback for a Comment: setup with a Context, start with a status callback, then
 * pause, resume, stop and teardown.
 */
package com.zentezo.smartlife.lizhicar.tts;

import android.content.Context;

import com.zentezo.smartlife.lizhicar.bean.v2.Comment;

public interface ITtsManager {


    void init(Context context);

    void startPlay(Comment commentInfo, TtsStatusCallback ttsStatusCallback);

    void pause();

    void resumePodCastPlay();

    void stopPlay();

    void onDestroy();

}
