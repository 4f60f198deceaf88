/*
 * Keeps a SQLite table of upload files keyed by path, each with a state and a retry count, shared
 * through one lazily built instance. recordFiles adds new paths as pending, findPendingFiles
 * filters out those already sent, and the upload then marks each file sent or failed. prepareRetry
 * moves failed files still under the limit into the retry state, which findRetryFiles reads,
 * dropping records whose file is gone. Every method that writes the table runs under the
 * instance's lock.
 */
package com.dorvinia.lizhifm.lzlogan.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.util.Pair
import com.dorvinia.lizhifm.lzlogan.Logz
import java.io.File

/**
 * Records each log file handed to an upload: pending, sent, or failed with its retry count.
 */
class LoganFileManager private constructor(context: Context) :
    SQLiteOpenHelper(context, "logz_files.db", null, 1) {

    companion object {
        /**
         * State codes stored in the state column; a path with no row reads as PENDING.
         */
        private const val PENDING = 0
        private const val SENT = 1
        private const val FAILED = 2
        private const val RETRY = 3
        /**
         * prepareRetry requeues only while retry is below this. markFailed adds one per failure,
         * so after failures one and two the file is retried, and after the third retry is 3 and
         * the row stays FAILED.
         */
        private const val MAX_RETRY = 3

        /**
         * Volatile so the first check in getInstance sees an instance published by another thread
         * without taking the lock.
         */
        @Volatile
        private var instance: LoganFileManager? = null

        @JvmStatic
        fun getInstance(context: Context?): LoganFileManager {
            // The second look inside the lock stops two threads from both building one. A null
            // context falls back to Logz's app context, and the non-null assertion throws if that
            // is null too. Once built, later context arguments are ignored; the application
            // context is kept, so no Activity is held.
            return instance ?: synchronized(this) {
                instance ?: LoganFileManager((context ?: Logz.getAppContext()!!).applicationContext).also { instance = it }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // path is the primary key, so there is one row per file; this is what lets the
        // ignore-on-conflict insert skip known paths.
        db.execSQL("CREATE TABLE files (path TEXT PRIMARY KEY, name TEXT, state INTEGER, retry INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    fun recordFiles(files: Map<Uri, String>) {
        // Only the map's values, the paths, are stored; the uri keys are not.
        for (path in files.values) {
            val values = ContentValues()
            values.put("path", path)
            values.put("name", File(path).name)
            values.put("state", PENDING)
            values.put("retry", 0)
            // CONFLICT_IGNORE leaves an existing row with its state and retry count untouched, so
            // recording a file again does not reset a sent or failed file to pending.
            writableDatabase.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_IGNORE)
        }
    }

    /**
     * The files (path, name) not sent yet; with force, all of them.
     */
    @Synchronized
    fun findPendingFiles(files: Map<Uri, String>, force: Boolean): List<Pair<String, String>>? {
        // A path with no row counts as pending, so files never recorded are included: paths a
        // (SENT) and b (no row) give only b unless force is set. Each path costs one query, and
        // the list is never null.
        return files.values.filter { force || state(it) != SENT }.map { Pair(it, File(it).name) }
    }

    @Synchronized
    fun markSent(path: String) {
        setState(path, SENT, "retry")
    }

    @Synchronized
    fun markFailed(path: String) {
        setState(path, FAILED, "retry + 1")
    }

    /**
     * Failed files still under the retry limit become due for a retry.
     */
    @Synchronized
    fun prepareRetry() {
        // Must run before findRetryFiles, which reads only RETRY rows: a FAILED row with retry 2
        // becomes RETRY, one with retry 3 stays FAILED.
        writableDatabase.execSQL(
            "UPDATE files SET state = ? WHERE state = ? AND retry < ?",
            arrayOf<Any>(RETRY, FAILED, MAX_RETRY)
        )
    }

    @Synchronized
    fun findRetryFiles(): List<Pair<String, String>>? {
        val result = ArrayList<Pair<String, String>>()
        // rawQuery takes string arguments, so the state is bound as text; SQLite's integer
        // affinity on the column still matches it against the stored number.
        readableDatabase.rawQuery("SELECT path, name FROM files WHERE state = ?", arrayOf(RETRY.toString())).use {
            while (it.moveToNext()) {
                if (File(it.getString(0)).exists()) {
                    result.add(Pair(it.getString(0), it.getString(1)))
                } else {
                    // Rows whose file no longer exists are deleted while the cursor is still open;
                    // removeRecord locks the same instance, which this thread already holds.
                    removeRecord(it.getString(0))
                }
            }
        }
        return result
    }

    @Synchronized
    fun queryRetryTime(name: String, path: String): Int {
        // Looks up by path alone; a path with no row gives 0.
        readableDatabase.rawQuery("SELECT retry FROM files WHERE path = ?", arrayOf(path)).use {
            return if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    /**
     * Both delete helpers remove only the table row; the file on disk is left as it is.
     */
    fun syncDelete(fn: String, path: String) {
        removeRecord(path)
    }

    fun syncDeleteOnlyPath(path: String) {
        removeRecord(path)
    }

    @Synchronized
    fun removeRecord(path: String) {
        writableDatabase.delete("files", "path = ?", arrayOf(path))
    }

    private fun state(path: String): Int {
        readableDatabase.rawQuery("SELECT state FROM files WHERE path = ?", arrayOf(path)).use {
            // Gives PENDING when there is no row, which is why unrecorded files count as unsent.
            // It takes no lock itself and is only called from locked methods.
            return if (it.moveToFirst()) it.getInt(0) else PENDING
        }
    }

    /**
     * retry is put into the SQL text rather than bound because it is an expression over the
     * column: "retry" keeps the count and "retry + 1" raises it. A path with no row updates
     * nothing, so a file must be recorded first for its state to stick.
     */
    private fun setState(path: String, state: Int, retry: String) {
        writableDatabase.execSQL("UPDATE files SET state = ?, retry = $retry WHERE path = ?", arrayOf<Any>(state, path))
    }
}
