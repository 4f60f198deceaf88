/*
 * Exposes eight SQLite tables through a content provider. Each URI path is matched to an integer
 * code, and that code picks the table name used by query, insert, update and delete on the
 * writable database from DbOpenHelper. Writes notify content observers of the URI, and query
 * cursors watch that same URI, so open cursors are told about changes. Each operation catches its
 * own exceptions, logs them and posts a toast on the main thread, then returns a neutral value
 * instead of throwing. applyBatch runs a whole batch inside one transaction.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.util.ArrayList;

public class DbProvider extends ContentProvider {
    /**
     * Maps a URI path to a code from 0 to 7; any other URI yields -1, the no-match code given to
     * its constructor.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Code-to-table lookup. Each code must equal the one registered for the same path in
     * uriMatcher, because the CRUD methods chain the two lookups.
     */
    private static final SparseArray<String> tableNames;
    /**
     * Set in onCreate and dereferenced by applyBatch and every CRUD method, so those methods rely
     * on the platform calling onCreate first.
     */
    private DbOpenHelper dbHelper;

    public DbProvider() {
    }

    /**
     * super.applyBatch hands each operation to this provider's insert, update or delete. Wrapping
     * it in one transaction means endTransaction commits only if setTransactionSuccessful was
     * reached; otherwise what was written through this database since beginTransaction is rolled
     * back.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        long startTime = System.currentTimeMillis();

        ContentProviderResult[] result;
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            // Rethrown unchanged so the caller sees the batch failure. The finally block still
            // ends the transaction without marking it successful, so it rolls back.
            throw e;
        } catch (Exception e) {
            // Any other exception is swallowed: the transaction rolls back in finally, and the
            // caller gets null instead of a results array.
            AppLogger.errorWithStackTrace(e, "when applyBatch database occur error ContentProviderOperation:%s,", new Object[]{operations});
            // A toast must be shown from a thread with a Looper, and provider calls can arrive on
            // binder threads, so the toast with its fixed Chinese message is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getContext(), "出现了无法处理的异常，请重新安装程序", Toast.LENGTH_LONG).show());
            return null;
        } finally {
            db.endTransaction();
            // Runs on every exit path, including the null return, and logs the milliseconds
            // elapsed since just after beginTransaction.
            AppLogger.info("transaction time is: %d", new Object[]{System.currentTimeMillis() - startTime});
        }

        return result;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // An unmatched URI makes match return -1. That code has no entry in tableNames, so
        // tableName is null.
        String tableName = (String) tableNames.get(uriMatcher.match(uri));
        int count = 0;

        try {
            count = db.delete(tableName, selection, selectionArgs);
            // Observers of uri are notified even when count is 0. If the delete throws, the
            // notification is skipped and 0 is returned.
            this.getContext().getContentResolver().notifyChange(uri, (ContentObserver) null);
            AppLogger.debug("Deleted %d rows from uri: %s", new Object[]{Integer.valueOf(count), uri});
        } catch (Exception e) {
            AppLogger.errorWithStackTrace(e, "when delete database occur error uri:%s,", new Object[]{uri});
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getContext(), "出现了无法处理的异常，请重新安装程序", Toast.LENGTH_LONG).show());
        }

        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Same lookup as in delete, so an unmatched URI gives a null table name here too.
        String tableName = (String) tableNames.get(uriMatcher.match(uri));
        long rowId = -1L;

        try {
            // replace inserts the row, or replaces an existing row that collides on a unique
            // constraint. It returns -1 on its own failure, and rowId stays -1 if it throws.
            rowId = db.replace(tableName, (String) null, values);
        } catch (Exception e) {
            AppLogger.errorWithStackTrace(e, "when insert database occur error uri:%s,", new Object[]{uri});
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getContext(), "出现了无法处理的异常，请重新安装程序", Toast.LENGTH_LONG).show());
        }

        // Example: rowId 12 for a .../contacts URI yields .../contacts/12. Observers are notified
        // only on this success path.
        if (rowId >= 0L) {
            AppLogger.debug("Inserted uri: %s", new Object[]{uri});
            this.getContext().getContentResolver().notifyChange(uri, (ContentObserver) null);
            return Uri.withAppendedPath(uri, String.valueOf(rowId));
        } else {
            AppLogger.debug("Failed to insert item");
            return null;
        }
    }

    public boolean onCreate() {
        this.dbHelper = new DbOpenHelper(this.getContext());
        AppLogger.debug("this context is %s", new Object[]{this.getContext().getClass().getName()});
        // Returning true tells the platform the provider loaded; the helper is the only state set
        // up here.
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads also go through the writable database.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String tableName = (String) tableNames.get(uriMatcher.match(uri));
        Cursor cursor = null;
        AppLogger.debug("Query uri: %s", new Object[]{uri});

        try {
            cursor = db.query(tableName, projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
            // Registering the cursor on uri lets the notifyChange calls in insert, update and
            // delete reach it.
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        } catch (Exception e) {
            AppLogger.errorWithStackTrace(e, "when query database occur error uri:%s,", new Object[]{uri});
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getContext(), "出现了无法处理的异常，请重新安装程序", Toast.LENGTH_LONG).show());
            // Fallback: an empty MatrixCursor (capacity 1, no rows) with a fixed column set chosen
            // by match code, so callers still get a cursor. An unmatched code (-1) hits no case,
            // and null is returned.
            switch (uriMatcher.match(uri)) {
                case 0:
                    cursor = new MatrixCursor(new String[]{"_id", "other_id", "post_time", "send_state", "read_state", "message_data"}, 1);
                    break;
                case 1:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_name", "contact_type", "contact_data"}, 1);
                    break;
                case 2:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_id", "relationship"}, 1);
                    break;
                case 3:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_id", "like"}, 1);
                    break;
                case 4:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_id", "like"}, 1);
                    break;
                case 5:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_data"}, 1);
                    break;
                case 6:
                    cursor = new MatrixCursor(new String[]{"_id", "contact_id", "msg"}, 1);
                    break;
                case 7:
                    cursor = new MatrixCursor(new String[]{"_id", "data"}, 1);
            }
        }

        return (Cursor) cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Same lookup as in delete; an unmatched URI leaves tableName null.
        String tableName = (String) tableNames.get(uriMatcher.match(uri));
        // rowId receives the count of changed rows from db.update, not a row id. It stays 0 when
        // the call throws.
        int rowId = 0;

        try {
            rowId = db.update(tableName, values, selection, selectionArgs);
            // As in delete, observers are notified even when zero rows changed.
            this.getContext().getContentResolver().notifyChange(uri, (ContentObserver) null);
            AppLogger.debug("Updated %d row from uri: %s", new Object[]{Integer.valueOf(rowId), uri});
        } catch (Exception e) {
            AppLogger.errorWithStackTrace(e, "when update database occur error uri:%s,", new Object[]{uri});
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.getContext(), "出现了无法处理的异常，请重新安装程序", Toast.LENGTH_LONG).show());
        }

        return rowId;
    }

    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    static {
        Uri BASE_INFORMATION = Uri.parse("content://com.dorvinia.lizhifm/");
        uriMatcher = new UriMatcher(-1);
        tableNames = new SparseArray();
        // Codes 0 to 7 are paired with table names here and with paths below in the same order.
        // Adding a table means registering one new code in both places.
        tableNames.put(0, "contacts");
        tableNames.put(1, "messages");
        tableNames.put(2, "relations");
        tableNames.put(3, "favorites");
        tableNames.put(4, "fans");
        tableNames.put(5, "account");
        tableNames.put(6, "request_friend");
        tableNames.put(7, "find_friend");
        uriMatcher.addURI("com.dorvinia.lizhifm", "contacts", 0);
        uriMatcher.addURI("com.dorvinia.lizhifm", "messages", 1);
        uriMatcher.addURI("com.dorvinia.lizhifm", "relations", 2);
        uriMatcher.addURI("com.dorvinia.lizhifm", "favorites", 3);
        uriMatcher.addURI("com.dorvinia.lizhifm", "fans", 4);
        uriMatcher.addURI("com.dorvinia.lizhifm", "account", 5);
        uriMatcher.addURI("com.dorvinia.lizhifm", "request_friend", 6);
        uriMatcher.addURI("com.dorvinia.lizhifm", "find_friend", 7);
    }
}
