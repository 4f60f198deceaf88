/*
 * Operations on files and folders in shared storage, each named by a FileTarget or a Uri. Each
 * returns a Result subclass that carries either the payload or the exception, and delete also
 * reports through a Callback.
 */
package com.zentezo.component.externalscoped;

import android.content.Context;
import android.net.Uri;

public interface IFile {
    <T extends FileTarget> UriResult copyFile(Context context, T source, T target);

    <T extends FileTarget> UriResult copyFile(Context context, Uri source, T target);

    UriResult delete(Context context, Uri uri, final Callback callback);

    <T extends FileTarget> UriResult delete(Context context, T target, final Callback callback);

    <T extends FileTarget> UriResult newCreateFile(Context context, T target);

    <T extends FileTarget> FileInfoResult queryFile(Context context, T target);

    <T extends FileTarget> FileInfoListResult queryFolder(Context context, T target);

    <T extends FileTarget> UriResult renameTo(Context context, T source, T newName);

    /**
     * Handed to delete, and receives that delete's outcome as a UriResult.
     */
    interface Callback {
        void onFinish(UriResult uriResult);
    }
}
