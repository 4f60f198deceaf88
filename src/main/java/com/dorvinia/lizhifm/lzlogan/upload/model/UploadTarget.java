/*
 * Holds one upload destination path; the nested Builder collects the path, and build() copies it
 * into a new UploadTarget, so each build call yields a separate object.
 */
package com.dorvinia.lizhifm.lzlogan.upload.model;

public class UploadTarget {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static final class Builder {

        private String path;

        public UploadTarget.Builder withPath(String path) {
            this.path = path;
            return this;
        }

        public UploadTarget build() {
            UploadTarget uploadTarget = new UploadTarget();
            uploadTarget.setPath(path);
            return uploadTarget;
        }
    }
}
