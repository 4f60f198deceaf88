/*
 * Mutable description of one file upload: the source as a path and/or Uri, the destination URL, a
 * display name, and integer progress and status. Callers fill a Builder through its with...
 * methods and call build(), which creates a fresh task and hands each collected value to the
 * matching setter. After that, the setters let progress and status be updated in place on the same
 * object.
 */
package com.dorvinia.lizhifm.lzlogan.upload.model;

import android.net.Uri;

public class UploadTask2 {

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 文件uri
     */
    private Uri fileUri;

    /**
     * 上传地址
     */
    private String uploadUrl;

    /**
     * 文件名字
     */
    private String fileName;

    /**
     * 进度
     */
    private int progress;

    /**
     * 状态
     */
    private int status;

    public String getFilePath() {
        return filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setPriority(int priority) {
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range is enforced here; any int is stored exactly as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Status is a plain int, and no values are checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * Builder fields start at null or 0, so any value not supplied reaches the built task as null
     * or 0. One builder can be built more than once, and each call produces a new, separate task.
     */
    public static final class Builder {

        /**
         * 文件路径
         */
        private String filePath;

        /**
         * 文件uri
         */
        private Uri fileUri;

        /**
         * 上传地址
         */
        private String uploadUrl;

        /**
         * 文件名字
         */
        private String fileName;

        /**
         * 优先级
         */
        private int priority;

        /**
         * 进度
         */
        private int progress;

        /**
         * 状态
         */
        private int status;

        public UploadTask2.Builder withFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public UploadTask2.Builder withFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public UploadTask2.Builder withUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public UploadTask2.Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public UploadTask2.Builder withProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public UploadTask2.Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UploadTask2.Builder withStatus(int status) {
            this.status = status;
            return this;
        }

        /**
         * Creates a new task and passes each collected value to its setter; the setters are
         * independent of one another, so their order has no effect.
         */
        public UploadTask2 build() {
            UploadTask2 uploadTask = new UploadTask2();
            uploadTask.setStatus(status);
            uploadTask.setFileName(fileName);
            uploadTask.setFileUri(fileUri);
            uploadTask.setFilePath(filePath);
            uploadTask.setProgress(progress);
            uploadTask.setUploadUrl(uploadUrl);
            uploadTask.setPriority(priority);
            return uploadTask;
        }
    }
}
