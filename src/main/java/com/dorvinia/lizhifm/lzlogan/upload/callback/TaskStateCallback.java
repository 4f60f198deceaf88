/*
 * Callback reporting whether an upload task ended in success or failure.
 */
package com.dorvinia.lizhifm.lzlogan.upload.callback;

public interface TaskStateCallback {

    /**
     *
     * @param isSuccess 是否上传成功
     */
    void onFinish(boolean isSuccess);
}
