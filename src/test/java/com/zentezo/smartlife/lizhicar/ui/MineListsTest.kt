/*
 * Drives the Mine page's list tiles end to end against the server that MainScreen.connect sets up.
 * Each test first signs in with its own phone and seeds that account through the view models: play
 * reports, subscriptions, a collection or live reservations. It then opens the tile with
 * MainScreen.openTile and reads the rows out of the list's adapter. openTile gets the tile
 * position on the Mine page and the container fragment's tag: 1 is history, 2 subscriptions, 3
 * reservations and 4 collections. The rows arrive asynchronously, so checks on them poll through
 * waitUntil and assert its result.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.view.View
import android.widget.TextView
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.listItems
import com.zentezo.smartlife.lizhicar.ui.MainScreen.listRow
import com.zentezo.smartlife.lizhicar.ui.MainScreen.mineItem
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.common_list.MyListCommonFragment
import com.zentezo.smartlife.lizhicar.ui.history_v2.HistoryV2ViewModel
import com.zentezo.smartlife.lizhicar.ui.live.LivePageViewModel
import com.zentezo.smartlife.lizhicar.ui.live.LiveRsvListFragment
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.mine.MineFragment
import com.zentezo.smartlife.lizhicar.ui.mine.MineListContainerFragment
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastDialog
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Mine tiles' lists: history (and clearing it), subscriptions, collections and live reservations. */
@RunWith(RobolectricTestRunner::class)
class MineListsTest {

    @Before
    fun connect() {
        MainScreen.connect()
        // The cached rows of the three list tags are emptied before each test, so rows from an
        // earlier test cannot make this test's containsAll or size checks pass.
        for (tag in listOf("TAG_HISTORY", "TAG_SUBSCRIBE", "TAG_COLLECTION")) RecommendCache.clearTag(tag)
    }

    @After
    fun close() = MainScreen.close()

    @Test
    fun historyListsWhatWasPlayedAndIsClearedOnlyWhenConfirmed() {
        // Each test uses a different phone, so its server-side records sit under an account the
        // other tests do not touch.
        MainScreen.login("13800008001")
        val main = MainViewModel2()
        // The second argument is the program's voiceId, which the history rows are matched on
        // later; the first is its podcast.
        main.uploadPlayHistory("1003", "2201")
        main.uploadPlayHistory("1002", "2102")
        val (activity, mine) = MainScreen.openMine()
        // openTile returns the container fragment, which holds the page title and the clear
        // button, and the list fragment inside it, which holds the RecyclerView.
        val (container, list) = MainScreen.openTile(mine, 1, "HistoryList")
        assertTrue(list is MyListCommonFragment)
        assertEquals("最近收听", container.v<TextView>(R.id.tvPageName).text)
        // what was reported (paid programs, which the app's own playing at its start skips), beside what it played
        val rv = list.v<androidx.recyclerview.widget.RecyclerView>(R.id.rvCommon)
        // This is a lambda rather than a value, so every call rereads the adapter's current data
        // as reloads and the clear replace it.
        val ids = { (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { (it as RecommandItem).voiceInfo.voiceId } }
        // containsAll rather than equality, because the app's own playing may add further entries
        // to the list.
        assertTrue(waitUntil { ids().containsAll(listOf("2102", "2201")) })

        click(container.v<View>(R.id.llClear))
        // Cancelling the confirmation must leave both entries, so the next check reads the rows at
        // once, without waiting.
        click(MainScreen.confirmDialog(activity, "是否清空最近收听的记录？").v<View>(R.id.btnCancel))
        assertTrue(ids().containsAll(listOf("2102", "2201")))

        click(container.v<View>(R.id.llClear))
        click(MainScreen.confirmDialog(activity, "是否清空最近收听的记录？").v<View>(R.id.btnConfirm))
        // (the app's own playing may report a new entry at any time)
        assertTrue(waitUntil { ids().none { it == "2102" || it == "2201" } })
        // The clear empties the locally cached TAG_HISTORY rows as well as the adapter.
        assertTrue(RecommendCache.getCurrentTagData("TAG_HISTORY").none { it.voiceInfo.voiceId == "2201" })
        // With nothing left to clear, the clear button ends up disabled.
        assertTrue(waitUntil { !container.v<View>(R.id.llClear).isEnabled })
        // the server's history no longer holds what was reported
        val lists = com.zentezo.smartlife.lizhicar.ui.common_list.MyListViewModel()
        lists.refreshFirstPage(main, "TAG_HISTORY")
        // refreshState becomes true once the first page has loaded.
        assertTrue(waitUntil { lists.refreshState.value == true })
        assertTrue(RecommendCache.getCurrentTagData("TAG_HISTORY").none { it.voiceInfo.voiceId == "2102" })
    }

    @Test
    fun subscriptionsOpenTheirPodcastAndCollectionsListTheCollected() {
        MainScreen.login("13800008002")
        val podcasts = PodCastViewModel()
        for (id in listOf("1001", "1003")) {
            // The LiveData is reset before each call, because a true left over from the previous
            // subscribe would end the wait at once.
            podcasts.subscribeEvent.value = null
            podcasts.subscribeAnchor(id, true)
            assertTrue(waitUntil { podcasts.subscribeEvent.value == true })
        }
        val history = HistoryV2ViewModel()
        // collectedVoiceId takes the program's id once the server accepts the collect; that
        // program belongs to the podcast passed next.
        history.collectProgram("2202", "1003", true, 0)
        assertTrue(waitUntil { history.collectedVoiceId.value == "2202" })

        val (_, mine) = MainScreen.openMine()
        val (container, subscriptions) = MainScreen.openTile(mine, 2, "FollowList")
        // The ids are compared as a set, so the order in which the server lists the two podcasts
        // does not matter.
        assertEquals(setOf("1001", "1003"), listItems(subscriptions, 2).map { (it as RecommandItem).podcastId }.toSet())
        // The clear button is hidden on the subscription list; the history test is where it is
        // used.
        assertEquals(View.GONE, container.v<View>(R.id.llClear).visibility)
        // Tapping a subscription row opens that podcast's PodCastDialog in the container's child
        // fragment manager.
        click(listRow(subscriptions, 0))
        val podcast = MainScreen.shown<PodCastDialog>(container.childFragmentManager, "PodCastDialog")
        assertTrue(podcast.isVisible)
        // Both dialogs are dismissed, and MainScreen.idle lets the dismissals finish before the
        // next tile is opened from the Mine page.
        podcast.dismissAllowingStateLoss()
        container.dismissAllowingStateLoss()
        MainScreen.idle()

        // Tile 4 is the collection list, and it holds only the one program collected above.
        val (_, collections) = MainScreen.openTile(mine, 4, "CollectionList")
        assertEquals(listOf("2202"), listItems(collections, 1).map { (it as RecommandItem).voiceInfo.voiceId })
    }

    @Test
    fun reservationsAreListedAndCancelled() {
        MainScreen.login("13800008003")
        val lives = LivePageViewModel()
        for (id in listOf("3001", "3002")) {
            // The callback passed to liveReservationOrNot sets this flag when the reservation call
            // has finished.
            var done = false
            Thread.sleep(1010) // the app drops a second reservation tap within a second
            // true reserves the channel.
            lives.liveReservationOrNot(id, true) { done = true }
            assertTrue(waitUntil { done })
        }
        val (_, mine) = MainScreen.openMine()
        val (container, list) = MainScreen.openTile(mine, 3, "LiveReservation")
        assertTrue(list is LiveRsvListFragment)
        assertEquals("我的预约", container.v<TextView>(R.id.tvPageName).text)
        // The channel ids are recorded before the cancel, so the row that goes can be identified
        // afterwards.
        val before = listItems(list, 2).map { (it as LiveData).channelId }
        // The cancel below also counts as a reservation tap, so it too waits out the one-second
        // window after the last reservation.
        Thread.sleep(1010)
        // llHasReservation is the button of a reserved row, and tapping it cancels the reservation
        // on row 0.
        click(listRow(list, 0).v<View>(R.id.llHasReservation))
        // The list shrinks to one row, and that row is not the cancelled channel.
        assertTrue(waitUntil { listItems(list, 1).size == 1 })
        assertFalse(listItems(list, 1).map { (it as LiveData).channelId }.contains(before[0]))
    }

    @Test
    fun historyNeedsALoginFirst() {
        val (activity, mine) = MainScreen.openMine()
        // Logging out after the Mine page is open means that the tile tap, not the building of the
        // page, meets the signed-out state.
        com.zentezo.smartlife.lizhicar.LoginManager.logout()
        click(mineItem(mine, 1))
        // shown fails unless the login dialog appears in the activity's fragment manager under the
        // tag loginDialog.
        MainScreen.shown<com.zentezo.smartlife.lizhicar.ui.login.LoginDialogFragment>(activity.supportFragmentManager, "loginDialog")
        // The history container was never added to the Mine fragment's child manager.
        assertTrue(mine.childFragmentManager.findFragmentByTag("HistoryList") == null)
    }
}
