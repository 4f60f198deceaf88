/*
 * Tests ExternalScopedFragment against Robolectric's MediaStore downloads. The test creates an
 * entry, writes a file at the path the query reports, lists the folder, and then deletes the
 * entry. A second delete finds nothing. The delete callback receives each outcome, and the
 * per-call callback receives the deleted URI.
 */
package com.zentezo.component.externalscoped

import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class ExternalScopedFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    private val file = FileTarget(downloads, "Download/Car/", "episode.txt", "text/plain")
    /**
     * A name and type of null make this target the folder itself, used for listing.
     */
    private val folder = FileTarget(downloads, "Download/Car/", null, null)

    @Test
    fun aFileIsListedReadAndDeletedThroughTheContentResolver() {
        val fragment = ExternalScopedFragment()
        val created = fragment.newCreateFile(app, file).data
        // The parent folders are made first, because the path the query reports may not exist yet.
        File(fragment.queryFile(app, file).data.path!!).apply { parentFile!!.mkdirs() }.writeText("hello")

        val listed = fragment.queryFolder(app, folder).data
        assertEquals(listOf("episode.txt"), listed.map { it.name })
        // The listed entry carries the same URI that creation returned.
        assertEquals(created, listed[0].uri)
        assertEquals("hello", File(listed[0].path!!).readText())

        val outcomes = mutableListOf<Boolean>()
        fragment.setDeleteCallback { ok, _ -> outcomes += ok }
        var finished: UriResult? = null
        fragment.delete(app, file) { finished = it }
        // The per-call callback has already run when delete returns, with the created URI as its
        // data.
        assertEquals(created, finished!!.data)
        assertEquals(emptyList<FileInfo>(), fragment.queryFolder(app, folder).data)

        // a second delete finds nothing and says so
        val missing = fragment.delete(app, file, null)
        // With nothing to delete, the result carries a FileNotFoundException instead of a URI.
        assertTrue(missing.exception is FileNotFoundException)
        // The delete callback hears both deletes: true for the first and false for the second.
        assertEquals(listOf(true, false), outcomes)
    }
}
