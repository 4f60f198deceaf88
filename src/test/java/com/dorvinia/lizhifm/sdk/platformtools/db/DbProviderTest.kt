/*
 * Registers DbProvider under the authority of the queried URI. It then issues a query naming a
 * column that does not exist, from a worker thread. The provider must answer with a cursor that
 * has only "_id" and "data" columns. The error toast must show once the main looper has run.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db

import android.database.Cursor
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DbProviderTest {
    @Test
    fun aFailedQueryOnAWorkerThreadAnswersTheFallbackAndToastsOnTheMainThread() {
        Robolectric.setupContentProvider(DbProvider::class.java, "com.dorvinia.lizhifm")
        var cursor: Cursor? = null
        // join() makes the worker's assignment visible before the assertions. runCatching turns a
        // thrown query into null, which cursor!! then reports as a failure.
        thread {
            cursor = runCatching {
                RuntimeEnvironment.getApplication().contentResolver
                    .query(Uri.parse("content://com.dorvinia.lizhifm/find_friend"), arrayOf("no_such_column"), null, null, null)
            }.getOrNull()
        }.join()
        assertEquals(listOf("_id", "data"), cursor!!.columnNames.toList())
        // The toast reaches the screen only after the main looper runs, so it is idled before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("出现了无法处理的异常，请重新安装程序", ShadowToast.getTextOfLatestToast())
    }
}
