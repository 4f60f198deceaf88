/*
 * Result callback: onSuccess, or onFailed with an error code and message.
 */
package com.zentezo.smartlife.lizhicar.live.rtm;

public interface LiZhiRtmOptCallback {
    void onSuccess();
    void onFailed(int errorCode, String errorMsg);
}
