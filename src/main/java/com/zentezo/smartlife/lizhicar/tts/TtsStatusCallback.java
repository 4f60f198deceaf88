/*
 * Single-method callback receiving a TtsStatus together with a boolean flag.
 */
package com.zentezo.smartlife.lizhicar.tts;

import com.zentezo.smartlife.lizhicar.bean.v2.TtsStatus;

public interface TtsStatusCallback {

    void status(TtsStatus status, boolean flag);
}
