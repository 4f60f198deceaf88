/*
 * Runs MainViewModel2 under Robolectric against AppServer, through the same calls the Discover row
 * and the mini player make: queryRecommendList, FoundRecommendVM.loadNextPage, switchTag and
 * pausePlay. setUp resets the server, the cache, the loader flag and the view model before each
 * test, because that state is shared by the whole process. Each test starts an asynchronous load,
 * pumps the main looper in waitFor until a callback or LiveData value shows up, and then checks
 * RecommendCache and LocalPlayer.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.os.Looper
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.main2.found.FoundRecommendVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main view model as the Discover tab and the mini player drive it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.ui.main2.screen"]) // MainScreenTest's sandbox
class MainViewModel2Test {
    private lateinit var vm: MainViewModel2

    @Before
    fun setUp() {
        AppServer.connect()
        AppServer.usePlatformPlayer()
        RecommendCache.clearAll()
        MainApplication.mainViewModel = null
        NextPageLoader.configLoaded.set(false)
        MainApplication.initMainViewModel()
        // The !! makes setUp fail at once if initMainViewModel left no instance.
        vm = MainApplication.mainViewModel!!
    }

    /**
     * Polls done for up to 10 s. Each round runs the tasks queued on Robolectric's main looper,
     * where posted callbacks are delivered, and then sleeps 5 ms so that background work can go
     * on, which gives about 2,000 rounds at most. The final assertTrue checks once more, so a
     * timeout fails with the what message.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(what, done())
    }

    /** FoundRecommendFragment's first load: the server's recommend tag fills the row. */
    @Test
    fun discoverFeedFillsFromServer() {
        var tag: String? = null
        // Only a successful answer sets tag, so a failure shows up as the "feed loaded" wait
        // timing out.
        vm.queryRecommendList { success, _, requestTag -> if (success) tag = requestTag }
        waitFor("feed loaded") { tag != null }
        assertTrue(RecommendCache.getCurrentTagData(tag!!).isNotEmpty())
    }

    /** A tag's single page ends paging; loading again answers at once with no more pages. */
    @Test
    fun endOfListStopsPaging() {
        val found = FoundRecommendVM()
        found.loadNextPage(vm, "每周推荐")
        waitFor("page loaded") { found.refreshState.value != null }
        assertEquals(listOf("1003", "1001"), RecommendCache.getCurrentTagData("每周推荐").map { it.podcastId })
        assertTrue(RecommendCache.isCurrentTagNoMorePage("每周推荐"))
        var next: String? = null
        // This is asserted with no wait, so the test needs the no-more-page answer to be delivered
        // inside the call.
        vm.loadNextPage("每周推荐") { _, _, _, performance -> next = performance }
        assertEquals("NO_MORE_PAGE", next)
    }

    /** A failed load is reported and leaves the list empty; a later load fills it. */
    @Test
    fun failedLoadThenRetry() {
        val found = FoundRecommendVM()
        found.loadNextPage(vm, "没有的标签")
        waitFor("failure reported") { found.refreshState.value != null }
        assertFalse(found.refreshState.value!!)
        assertTrue(RecommendCache.getCurrentTagData("没有的标签").isEmpty())
        // Cleared before the retry, so the value seen next comes from the second load alone.
        found.refreshState.value = null
        found.loadNextPage(vm, "新播客")
        waitFor("retry answered") { found.refreshState.value == true }
        assertTrue(RecommendCache.getCurrentTagData("新播客").isNotEmpty())
    }

    /** Choosing a paid program in the row skips to the next, free one, whose audio the player gets; pause reaches it too. */
    @Test
    fun paidSkippedThenPlayAndPauseReachThePlayer() {
        val found = FoundRecommendVM()
        found.loadNextPage(vm, "每周推荐")
        waitFor("page loaded") { found.refreshState.value == true }
        vm.mSelectTag = "每周推荐"
        vm.switchTag(index = 0)
        // Both must hold at the same time: the view model's current voice id and the url that
        // LocalPlayer was given.
        waitFor("player given the free program") {
            vm.mCurrentPlayingVoiceId == "2001" && LocalPlayer.url.endsWith("/2001.wav")
        }
        // This is also checked with no wait, so the pause must reach LocalPlayer within the call.
        vm.pausePlay()
        assertTrue(LocalPlayer.isPaused)
    }
}
