package com.zentezo.component.externalscoped;

import android.net.Uri;

/**
 * Base operand type; IFile methods accept any subclass through their type bound. Names a file (or,
 * with a null name, a folder) in a MediaStore collection such as MediaStore.Downloads'
 * EXTERNAL_CONTENT_URI; folder is the relative path, such as "Download/Car/".
 */
public class FileTarget {
    private final Uri collection;
    private final String folder;
    private final String name;
    private final String mimeType;

    public FileTarget(Uri collection, String folder, String name, String mimeType) {
        this.collection = collection;
        this.folder = folder;
        this.name = name;
        this.mimeType = mimeType;
    }

    public Uri getCollection() {
        return collection;
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }
}
