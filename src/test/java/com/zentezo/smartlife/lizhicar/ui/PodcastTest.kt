/*
 * Opens a podcast's page from the subscription tile, then drives its subscribe buttons and program
 * rows. The test subscribes to a single podcast through PodCastViewModel, so that podcast is row 0
 * of the subscription list. It reads the follower count off the page and checks that the count
 * drops by one on unsubscribe and comes back on subscribe. Playback is checked on the app's shared
 * MainApplication.mainViewModel, whose current tag and voice id show what the player took.
 */
package com.zentezo.smartlife.lizhicar.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.ui.MainScreen.click
import com.zentezo.smartlife.lizhicar.ui.MainScreen.listRow
import com.zentezo.smartlife.lizhicar.ui.MainScreen.waitUntil
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastDialog
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A podcast's page, opened from the subscription list: its programs, unsubscribe and subscribe, playing one. */
@RunWith(RobolectricTestRunner::class)
class PodcastTest {

    @After
    fun close() = MainScreen.close()

    @Test
    fun thePodcastPageTogglesTheSubscriptionAndPlaysAFreeProgram() {
        MainScreen.connect()
        if (LoginManager.isLoggedIn) LoginManager.logout()
        MainScreen.login("13800009001")
        val podcasts = PodCastViewModel()
        // This is the account's only subscription, so the row tapped below is this podcast.
        podcasts.subscribeAnchor("1003", true)
        assertTrue(waitUntil { podcasts.subscribeEvent.value == true })

        val (activity, mine) = MainScreen.openMine()
        val (container, subscriptions) = MainScreen.openTile(mine, 2, "FollowList")
        click(listRow(subscriptions, 0))
        val page = MainScreen.shown<PodCastDialog>(container.childFragmentManager, "PodCastDialog")
        val programs = page.v<RecyclerView>(R.id.rvPodCast)
        val adapter = programs.adapter as BaseQuickAdapter<*, *>
        // The podcast's three programs load asynchronously into the page's adapter.
        assertTrue(waitUntil { adapter.data.size == 3 })
        assertTrue(waitUntil { page.v<TextView>(R.id.tvPodCastName).text.toString() == "车载音乐课" })
        // The follower count is read as a baseline for the checks that follow.
        val followers = page.v<TextView>(R.id.tvSubscribeCount).text.toString().toInt()

        // following: the button asks first, then unsubscribes
        click(page.v<View>(R.id.btnSubscribe))
        click(MainScreen.confirmDialog(activity, "是否取消订阅该播主？").v<View>(R.id.btnConfirm))
        // The two buttons swap places: btnSubscribe shows while following and leads to the
        // unsubscribe, and btnUnSubscribe shows while not following and subscribes again with no
        // confirmation.
        assertTrue(waitUntil { page.v<View>(R.id.btnUnSubscribe).visibility == View.VISIBLE })
        assertEquals(followers - 1, page.v<TextView>(R.id.tvSubscribeCount).text.toString().toInt())
        click(page.v<View>(R.id.btnUnSubscribe))
        assertTrue(waitUntil { page.v<View>(R.id.btnSubscribe).visibility == View.VISIBLE })
        assertEquals(followers, page.v<TextView>(R.id.tvSubscribeCount).text.toString().toInt())

        // the header is row 0; the first program is paid and does not play; the player goes on
        // from the one tapped once its short audio ends
        val player = MainApplication.mainViewModel!!
        // The page's programs play under this tag, and the tag's suffix is the podcast id.
        val tag = "TAG_PODCAST_VOICE_LIST_1003"
        click(MainScreen.row(programs, 1))
        assertTrue(toastShown("请先在手机端购买后收听"))
        // The paid program must not have become the current one.
        assertNotEquals("2201", player.mCurrentPlayingVoiceId)
        Thread.sleep(1010) // the app takes one tap on a program a second
        click(MainScreen.row(programs, 2))
        // Because the header takes row 0, adapter index 1 is the program shown in row 2.
        assertEquals("2202", (adapter.data[1] as RecommandItem).voiceInfo.voiceId)
        // The message shows what was playing if the wait fails. 2203 is accepted as well, because
        // the player may already have moved on from 2202.
        assertTrue("playing ${player.mCurrentPlayingTag} ${player.mCurrentPlayingVoiceId}",
            waitUntil { player.mCurrentPlayingTag == tag && player.mCurrentPlayingVoiceId in listOf("2202", "2203") })
        page.dismissAllowingStateLoss()
    }
}
