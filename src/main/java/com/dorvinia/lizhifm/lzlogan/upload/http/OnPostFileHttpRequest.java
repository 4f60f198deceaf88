/*
 * Listener for the outcome of posting a file, given the UploadTask2 and, on failure, a message.
 */
package com.dorvinia.lizhifm.lzlogan.upload.http;

import com.dorvinia.lizhifm.lzlogan.upload.model.UploadTask2;

public interface OnPostFileHttpRequest {

    void onPostSuccess(UploadTask2 uploadTask);

    void onPostFail(UploadTask2 uploadTask, String msg);
}
