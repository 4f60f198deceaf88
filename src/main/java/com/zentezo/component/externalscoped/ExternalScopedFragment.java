/*
 * Implements IFile over MediaStore. Each operation takes a FileTarget whose collection URI,
 * relative folder, display name and MIME type pick out or describe a row. Queries, create, copy
 * and rename run synchronously and return result objects that carry either data or an exception
 * instead of throwing. copyFile, renameTo and the target form of delete first resolve the target
 * through queryFile, then work on that row's content URI. Only delete can finish later: it stores
 * the URI and callback in fields across the consent dialog, so one pending delete is held at a
 * time.
 */
package com.zentezo.component.externalscoped;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files in shared storage through the content resolver. A delete that needs the user's consent
 * (another app's file, API 29+) asks for it through this fragment and finishes in
 * onActivityResult; the fragment must then be added to an activity.
 */
public class ExternalScopedFragment extends Fragment implements IFile {

    /**
     * Set through setDeleteCallback. finishDelete calls it after the per-call Callback for every
     * delete that ends here, including one that fails because the target was never found.
     */
    public interface DeleteCallback {
        /**
         * Called with the boolean outcome of a delete and the Fragment involved.
         */
        void onDelete(boolean z, Fragment fragment);
    }

    /**
     * Ties the consent answer back to this fragment in onActivityResult; any other request code is
     * ignored there.
     */
    private static final int REQUEST_DELETE = 0x5d;
    /**
     * query looks each column up by name, so the order of this array does not matter.
     */
    private static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};

    private DeleteCallback deleteCallback;
    /**
     * These two fields are set only while the consent dialog is open; onActivityResult takes them
     * and clears them.
     */
    private Uri pendingDeleteUri;
    private Callback pendingCallback;

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public <T extends FileTarget> FileInfoListResult queryFolder(Context context, T target) {
        FileInfoListResult result = new FileInfoListResult();
        try {
            // RELATIVE_PATH must equal the folder exactly as MediaStore stores it, so subfolders
            // are not included. A folder with no files gives an empty list, not an exception.
            result.setData(query(context, target, MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{target.getFolder()}));
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public <T extends FileTarget> FileInfoResult queryFile(Context context, T target) {
        FileInfoResult result = new FileInfoResult();
        try {
            // Both folder and name must match exactly. With several matches, only the first row in
            // the provider's default order is used.
            List<FileInfo> files = query(context, target, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
                    + MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{target.getFolder(), target.getName()});
            if (files.isEmpty()) {
                // A missing row becomes FileNotFoundException, so callers see a failed result
                // rather than success with null data.
                throw new FileNotFoundException(target.getFolder() + target.getName());
            }
            result.setData(files.get(0));
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    /**
     * Throws instead of returning a result, because the public callers wrap it. try-with-resources
     * closes the cursor even when a column lookup throws.
     */
    private List<FileInfo> query(Context context, FileTarget target, String selection, String[] args) {
        List<FileInfo> files = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(target.getCollection(), PROJECTION, selection, args, null)) {
            if (cursor == null) {
                // The resolver returns null when no provider answers the collection URI. Raising
                // an exception here keeps the empty list meaning that the provider answered and
                // nothing matched.
                throw new IllegalStateException("no provider for " + target.getCollection());
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                files.add(new FileInfo(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)),
                        ContentUris.withAppendedId(target.getCollection(), id),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))));
            }
        }
        return files;
    }

    @Override
    public <T extends FileTarget> UriResult newCreateFile(Context context, T target) {
        UriResult result = new UriResult();
        ContentValues values = new ContentValues();
        // Only the MediaStore row is created here, with no check for an existing file of the same
        // name. Bytes are written later through openOutputStream on the returned URI, as copyFile
        // does.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, target.getFolder());
        values.put(MediaStore.MediaColumns.MIME_TYPE, target.getMimeType());
        try {
            Uri uri = context.getContentResolver().insert(target.getCollection(), values);
            // insert returns null when the provider refuses the row, which becomes an exception in
            // the result.
            if (uri == null) {
                throw new IllegalStateException("insert refused: " + target.getFolder() + target.getName());
            }
            result.setData(uri);
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public <T extends FileTarget> UriResult copyFile(Context context, T source, T target) {
        // The source is found by folder and name. If the lookup fails, its exception is passed
        // through unchanged.
        FileInfoResult found = queryFile(context, source);
        if (!found.isSuccess()) {
            UriResult result = new UriResult();
            result.setException(found.getException());
            return result;
        }
        return copyFile(context, found.getData().getUri(), target);
    }

    @Override
    public <T extends FileTarget> UriResult copyFile(Context context, Uri source, T target) {
        // The target row is created before any bytes move. If creating it fails, that result is
        // returned as it is.
        UriResult result = newCreateFile(context, target);
        if (!result.isSuccess()) {
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(source);
             OutputStream out = resolver.openOutputStream(result.getData())) {
            // Copies in 8 KB blocks. read returns -1 only at the end of the stream, and a short
            // read writes just the bytes that were read.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // On any failure the partly written target row is deleted and the data cleared, so the
            // result holds only the exception and no partial file is left behind.
            resolver.delete(result.getData(), null, null);
            result.setData(null);
            result.setException(e);
        }
        return result;
    }

    @Override
    public <T extends FileTarget> UriResult renameTo(Context context, T source, T newName) {
        FileInfoResult found = queryFile(context, source);
        UriResult result = new UriResult();
        if (!found.isSuccess()) {
            result.setException(found.getException());
            return result;
        }
        ContentValues values = new ContentValues();
        // newName supplies both the new display name and the new folder, so one update can rename
        // and move the file within its collection.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, newName.getFolder());
        try {
            // update returns the number of rows changed; zero is reported as
            // FileNotFoundException. On success the same URI is returned, since the row id does
            // not change.
            if (context.getContentResolver().update(found.getData().getUri(), values, null, null) > 0) {
                result.setData(found.getData().getUri());
            } else {
                throw new FileNotFoundException(String.valueOf(found.getData().getUri()));
            }
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public <T extends FileTarget> UriResult delete(Context context, T target, final Callback callback) {
        FileInfoResult found = queryFile(context, target);
        if (!found.isSuccess()) {
            UriResult result = new UriResult();
            result.setException(found.getException());
            // A target that cannot be found finishes at once: the callback and the listener both
            // hear of the failure before the result is returned.
            finishDelete(result, callback);
            return result;
        }
        return delete(context, found.getData().getUri(), callback);
    }

    /**
     * Returns the finished result, or an empty one while the user is asked; callback gets the
     * outcome either way.
     */
    @Override
    public UriResult delete(Context context, Uri uri, final Callback callback) {
        UriResult result = new UriResult();
        try {
            // A plain delete works for this app's own files. A count of zero means no row was
            // removed.
            if (context.getContentResolver().delete(uri, null, null) > 0) {
                result.setData(uri);
            } else {
                result.setException(new FileNotFoundException(String.valueOf(uri)));
            }
        } catch (SecurityException e) {
            // Consent is asked for only on API 29 and up, only for a RecoverableSecurityException,
            // and only while the fragment is added, because startIntentSenderForResult needs a
            // host activity. In every other case the SecurityException becomes the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException && isAdded()) {
                // The fields are set before the dialog launches so onActivityResult can find them.
                // If launching fails they are cleared, and the exception falls through to an
                // ordinary failure.
                pendingDeleteUri = uri;
                pendingCallback = callback;
                try {
                    startIntentSenderForResult(((RecoverableSecurityException) e).getUserAction().getActionIntent()
                            .getIntentSender(), REQUEST_DELETE, null, 0, 0, 0, null);
                    // Returns a result with neither data nor exception and does not call
                    // finishDelete; the outcome reaches the callback from onActivityResult.
                    return result;
                } catch (Exception sendFailed) {
                    pendingDeleteUri = null;
                    pendingCallback = null;
                }
            }
            result.setException(e);
        }
        finishDelete(result, callback);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, and also a result that arrives when no delete is pending.
        if (requestCode != REQUEST_DELETE || pendingDeleteUri == null) {
            return;
        }
        Uri uri = pendingDeleteUri;
        Callback callback = pendingCallback;
        // The fields are cleared before the retry, so a retry that meets a SecurityException again
        // can store fresh pending values.
        pendingDeleteUri = null;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK) {
            // After consent the delete simply runs again with the saved callback, which hears the
            // outcome through finishDelete. The result returned by this second call is discarded.
            delete(requireContext(), uri, callback);
        } else {
            // A cancelled dialog, or any result other than OK, reports a SecurityException and
            // does not retry.
            UriResult result = new UriResult();
            result.setException(new SecurityException("delete not allowed: " + uri));
            finishDelete(result, callback);
        }
    }

    /**
     * Calls the per-call callback first, then the fragment-wide listener; either one may be null.
     */
    private void finishDelete(UriResult result, Callback callback) {
        if (callback != null) {
            callback.onFinish(result);
        }
        if (deleteCallback != null) {
            deleteCallback.onDelete(result.isSuccess(), this);
        }
    }
}
