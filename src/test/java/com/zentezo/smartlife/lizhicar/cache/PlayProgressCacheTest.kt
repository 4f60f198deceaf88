/*
 * Checks that `PlayProgressCache` stores a voice's play position in the database and reads it
 * back. Updates that come soon after a write stay in memory, while the finished state is always
 * written. `start` repeats the app's initialisation of `AppContext`, MMKV and LitePal before every
 * test. `awaitRow` polls because rows are written off the main thread and read back through a
 * callback on the main looper.
 */
package com.zentezo.smartlife.lizhicar.cache

import android.os.Looper
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.tencent.mmkv.MMKV
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.db.PlayProgressDBV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Its sandbox is its own (keyed by a package that holds no classes): the players and view models that other tests
 * leave running write their own progress into their own cache, not into this one's map and throttle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.cache.progress"])
class PlayProgressCacheTest {

    @Before
    fun start() {
        // what the app's start does before anything plays
        val app = RuntimeEnvironment.getApplication()
        // These must run before any `PlayProgressCache` call, since the cache relies on them for
        // its context and storage.
        AppContext.init(app)
        MMKV.initialize(app)
        LitePal.initialize(app)
    }

    /** The stored row of the voice once it has the wanted progress (rows are written off the main thread). */
    private fun awaitRow(voiceId: String, progress: Int): PlayProgressDBV2? {
        var row: PlayProgressDBV2? = null
        // The deadline is 10 s of wall time. On timeout the last row seen is returned (null or
        // stale), so the caller's assertion reports the mismatch.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            PlayProgressCache.getProgressInfoByVoiceId(voiceId) { row = it }
            Thread.sleep(10)
            // The callback asked for above is delivered on the main looper, so idling it is what
            // lets `row` be set.
            shadowOf(Looper.getMainLooper()).idle()
            if (row?.progress == progress) return row
        }
        return row
    }

    @Test
    fun aPlayedPositionIsStoredAndReadBack() {
        PlayProgressCache.put2(ProgressInfo2(progress = 40, startDuration = "120", url = "u1", podcastId = "p1", voiceId = "v1"))

        val row = awaitRow("v1", 40)!!
        assertEquals("p1", row.podcastId)
        assertEquals("u1", row.url)
        assertFalse(row.playFinish)
        // `startDuration` is stored as the string "120" and read back as the number 120.
        assertEquals(120, PlayProgressCache.getStartDurationById("v1"))
        assertFalse(PlayProgressCache.isPlayEnd("v1"))
    }

    @Test
    fun updatesAreThrottledButTheEndIsAlwaysWritten() {
        PlayProgressCache.put2(ProgressInfo2(progress = 30, voiceId = "v2"))
        awaitRow("v2", 30)
        PlayProgressCache.put2(ProgressInfo2(progress = 50, voiceId = "v2"))
        // within 2 s of the last write: kept in memory only
        PlayProgressCache.put2(ProgressInfo2(progress = 60, voiceId = "v2"))
        // The pause gives a database write of 60, if one happened, time to land, so the next check
        // can show that the row still holds 50.
        Thread.sleep(100)
        assertEquals(50, awaitRow("v2", 50)!!.progress)
        // The in-memory entry already has 60, while the row keeps 50.
        assertEquals(60, PlayProgressCache.getEntryByVoiceId("v2")!!.progress)

        // A progress of 100 is written at once despite the 2 s throttle, and it marks the row
        // `playFinish`.
        PlayProgressCache.put2(ProgressInfo2(progress = 100, voiceId = "v2"))
        assertTrue(awaitRow("v2", 100)!!.playFinish)
        assertTrue(PlayProgressCache.isPlayEnd("v2"))
    }
}
