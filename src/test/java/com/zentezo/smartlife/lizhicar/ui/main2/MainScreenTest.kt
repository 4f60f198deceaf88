/*
 * Drives MainActivity2 as it starts, in a landscape 960x540 mdpi configuration, against the local
 * AppServer. setUp connects the server, selects the platform player, and pauses the Choreographer
 * so the clock moves only when a test waits. It also sets the MMKV flags a fresh user would have,
 * signs out, and resets process-wide statics through newProcess. Helpers cover the repeated steps:
 * start() builds and idles the activity, waitFor() advances the main looper and real time until a
 * condition holds, and tap() clicks and lets a frame pass. Tests then follow privacy, updates,
 * Discover, playback, dialogs, theme changes and resume across a simulated restart.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.network.ProbeViewModel
import com.zentezo.smartlife.lizhicar.network.api2.LoginRepository
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.main2.comment.CommentAdapterV2
import com.zentezo.smartlife.lizhicar.ui.main2.comment.CommentDialog
import com.zentezo.smartlife.lizhicar.ui.main2.found.FoundRecommendFragment
import com.zentezo.smartlife.lizhicar.ui.recommend.RecommendDialogFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyAgreeDialogFragment
import java.security.Permission
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's jobs, from the app's own start (MainActivity2 as the launcher starts it) against the server.
 * Its sandbox is its own (keyed by a package that holds no classes): the process-wide objects that its starts leave
 * behind (player, caches, time-stamped throttles) reach no other test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = ["com.zentezo.smartlife.lizhicar.ui.main2.screen"])
class MainScreenTest {
    /**
     * A getter, not a stored value: newProcess nulls the view model and the next start makes a new
     * one, so each read gets the current one. !! fails if no start has made one yet.
     */
    private val vm get() = MainApplication.mainViewModel!!

    @Before
    fun setUp() {
        AppServer.connect()
        AppServer.usePlatformPlayer()
        ShadowChoreographer.setPaused(true) // the clock moves as the test waits, not with each animation frame
        // With this flag each start() shows the PrivacyFragment, which tests tap through by hand
        // or through startAgreed.
        putMmkvValue("show_privacy_dialog", true)
        putMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", true) // the new-user recommendation (its own list) has its own test
        LoginManager.logout() // the sign-in an earlier test of this sandbox left
        // Runs last, after the MMKV flags and the sign-out are in place, so the first start of the
        // test sees them.
        newProcess()
    }

    /** A new process: the app's one view model, the feed's config, the history sync and the progress cache made afresh, the player stopped. */
    private fun newProcess() {
        MainApplication.mainViewModel = null
        NextPageLoader.configLoaded.set(false)
        // The field is private and static, hence the reflection and the null receiver. A fresh
        // false flag lets the new start run its history sync even if an earlier start left the old
        // flag set.
        LastPlayItemHelper::class.java.getDeclaredField("syncing").apply { isAccessible = true }.set(null, AtomicBoolean(false))
        // Clears both static progress maps, so stored positions come only from what the new start
        // itself reads.
        for (map in listOf("progressMap", "playEndMap")) (PlayProgressCache::class.java.getDeclaredField(map).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        LocalPlayer.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each pass advances the paused main looper by 10 ms and sleeps 10 ms of real time so
        // worker threads can answer. It stops after 20 s of real time.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // done() is checked once more, so a condition met on the final pass still passes.
        assertTrue(what, done())
    }

    /**
     * setup() takes the activity through create, start and resume. The idle then runs what those
     * steps posted to the main looper.
     */
    private fun start(): MainActivity2 = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Depth first: each fragment, then all fragments under its child manager. Dialogs shown from
     * nested fragments are found the same way.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private fun MainActivity2.fragment(tag: String): Fragment? = all(supportFragmentManager).firstOrNull { it.tag == tag }

    /** A user's tap on a view of the screen or of one of its dialog fragments. */
    private fun tap(view: View?) {
        assertNotNull("nothing to tap", view)
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame passes
        Thread.sleep(600) // taps on one button come at least the click shield's 500 ms apart
    }

    private fun MainActivity2.tap(tag: String, id: Int) = tap(fragment(tag)!!.requireView().findViewById(id))

    /**
     * Agrees to privacy, then waits until Discover holds at least one item that is not placeholder
     * data, that is, until the server's list is in.
     */
    private fun startAgreed(): MainActivity2 = start().apply {
        tap("PrivacyFragment", R.id.btnAgree)
        waitFor("Discover filled from the server") { discover().any { it.type != RecommandItem.TYPE_FAKE_DATA } }
    }

    private fun MainActivity2.discover() =
        all(supportFragmentManager).filterIsInstance<FoundRecommendFragment>().first().getAdapter().data

    /** A tap on the Discover row's item at index. */
    private fun MainActivity2.tapDiscover(index: Int) {
        val row = findViewById<RecyclerView>(R.id.rvRecommend)!!
        // Adapter positions count header rows first. With one header, data index 2 sits at adapter
        // position 3.
        val headers = all(supportFragmentManager).filterIsInstance<FoundRecommendFragment>().first().getAdapter().headerLayoutCount
        row.scrollToPosition(headers + index) // the user swipes it into view
        waitFor("the row laid out") { row.findViewHolderForAdapterPosition(headers + index) != null }
        tap(row.findViewHolderForAdapterPosition(headers + index)!!.itemView)
    }

    /**
     * Collects text depth first. Buttons are TextViews too, so their labels count, and views of
     * any other kind add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks only at dialogs still showing, so texts of dismissed dialogs do not satisfy a wait.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /** The status the app asked to end the process with, or null; the JVM goes on. */
    @Suppress("DEPRECATION")
    private fun exitStatusOf(block: () -> Unit): Int? {
        // Subclassing SecurityException lets it pass through checkExit, which may only throw that
        // type. The catch below then reads the status while other security exceptions propagate.
        class Exit(val status: Int) : SecurityException()
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            /**
             * Allows every other permission check, so installing this manager changes nothing but
             * exit.
             */
            override fun checkPermission(perm: Permission) {}
            /**
             * Throwing here stops System.exit before it ends the JVM and carries the requested
             * status out of block().
             */
            override fun checkExit(status: Int) = throw Exit(status)
        })
        return try {
            block()
            null
        } catch (exit: Exit) {
            exit.status
        } finally {
            // Restores the earlier manager even when block fails, so later code can exit normally.
            System.setSecurityManager(before)
        }
    }

    private fun signIn(phone: String) {
        // Logs in through the repository with the phone and a fixed code, then stores the result
        // as the app's signed-in user. A login with no data fails at !!.
        LoginManager.saveLoginInfo(ProbeViewModel().run { LoginRepository().login2(phone, "123456") }.data!!)
    }

    @Test
    fun privacyRefusedEndsTheAppAgreedShowsTheMainScreen() {
        val refused = start()
        // Refusing asks for exit status 0 and finishes the activity without ever adding
        // MainFragment.
        assertEquals(0, exitStatusOf { refused.tap("PrivacyFragment", R.id.btnUnAgree) })
        assertTrue(refused.isFinishing)
        assertNull(refused.fragment("MainFragment"))
        // The refused start leaves the privacy dialog marked as shown; agreeing below clears the
        // mark.
        assertTrue(PrivacyAgreeDialogFragment.isPrivacyDialogShown())

        val agreed = start()
        agreed.tap("PrivacyFragment", R.id.btnAgree)
        assertNotNull(agreed.fragment("MainFragment"))
        assertFalse(PrivacyAgreeDialogFragment.isPrivacyDialogShown())
    }

    @Test
    fun aNewerReleaseOnTheServerForcesTheUpdateDialog() {
        AppServer.server.publishVersion("9.0.0", "请升级到新版本")
        try {
            start()
            waitFor("forced update dialog") { dialogTexts().contains("请升级到新版本") }
            assertTrue(VersionState.INSTANCE.hasUpdate())
        } finally {
            // Restores the first release and clears the stored version state, so later tests in
            // this sandbox see no pending update.
            AppServer.server.publishVersion("1.0.0", "首个版本")
            VersionState.INSTANCE.setVersion(null)
        }
    }

    @Test
    fun discoverIsFilledFromTheServerAndATapPlaysTheProgram() {
        val activity = startAgreed()
        // the hot list's programs in the server's order (the "热门" tag's own preload may come first and lead the row)
        val names = activity.discover().map { it.voiceInfo?.name }
        // Only the names ending in the hot list's suffix are compared, because a preloaded program
        // may lead the row.
        assertEquals(listOf("周一早报", "周二早报", "周三早报"), names.filter { it?.endsWith("早报") == true })
        val spinner = all(activity.supportFragmentManager).filterIsInstance<FoundRecommendFragment>().first().requireView()
            .findViewById<View>(R.id.loadingView)!!
        waitFor("the spinner off the screen once the list is in") { spinner.visibility == View.GONE }
        waitFor("the weekly hot list's header") { texts(activity.findViewById(R.id.rvRecommend)!!).contains("每周推荐") }
        waitFor("the start's own first program chosen") { vm.mCurrentPlayingVoiceId.isNotEmpty() }
        activity.tapDiscover(names.indexOf("周二早报"))
        waitFor("the tapped program plays") { vm.mCurrentPlayingVoiceId == "2002" && vm.playStatusChangeResult.value == 4 }
        // The player's source is the tapped program's file, named by its voice id.
        assertTrue(LocalPlayer.url.endsWith("/2002.wav"))
    }

    /** Offline, a skip shows the network-error view and plays nothing; back online, retry hides it. */
    @Test
    fun offlineShowsTheNetworkErrorViewAndRetryClearsIt() {
        val activity = startAgreed()
        waitFor("the first program plays") { vm.playStatusChangeResult.value == 4 }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val network = shadowOf(connectivity)
        // The active network is saved before it is cleared, so the same object can be restored for
        // the retry.
        val online = connectivity.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        val playing = vm.mCurrentPlayingVoiceId
        activity.tap("MainFragment", R.id.mainBtnNext)
        val error = activity.fragment("MainFragment")!!.requireView().findViewById<View>(R.id.errorViewParent)!!
        waitFor("the error view shows") { error.visibility == View.VISIBLE }
        // While offline, the skip leaves the current program in place.
        assertEquals(playing, vm.mCurrentPlayingVoiceId)

        network.setActiveNetworkInfo(online)
        activity.tap("MainFragment", R.id.errorViewRetryButton)
        // The error view is hidden by the tap itself, without waiting.
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun miniBarPausesSkipsAndCollects() {
        val activity = startAgreed()
        waitFor("a second of the first program played") { vm.playStatusChangeResult.value == 4 && LocalPlayer.getCurrentPosition() >= 1000 }
        activity.tap("MainFragment", R.id.miniBtnPlay)
        waitFor("paused") { LocalPlayer.isPaused && vm.playStatusChangeResult.value == 6 }
        val paused = vm.mCurrentPlayingVoiceId
        activity.tap("MainFragment", R.id.mainBtnNext)
        waitFor("next program playing") { vm.mCurrentPlayingVoiceId != paused && vm.playStatusChangeResult.value == 4 }

        // Collecting is tried only once signed in. The exact one-item list below proves that just
        // this program was collected.
        signIn("13800000011")
        activity.tap("MainFragment", R.id.mainBtnCollection)
        val voiceId = vm.mCurrentPlayingVoiceId
        waitFor("collected on the server") {
            ProbeViewModel().run { getMyCollections(0, 10, "") }.data?.data?.map { it.voiceId } == listOf(voiceId)
        }
    }

    @Test
    fun playingPageRewindsSetsTheSpeedSubscribesAndShowsComments() {
        val activity = startAgreed()
        waitFor("the first program playing") { vm.mCurrentPlayingVoiceId == "2001" && vm.playStatusChangeResult.value == 4 }
        activity.tap("MainFragment", R.id.ivMiniCover)
        waitFor("2 s played") { LocalPlayer.getCurrentPosition() >= 2000 }
        activity.tap("PlayingDialog", R.id.btnPlayRewind)
        // Rewinding 15 s from about 2 s in is clamped at the start, so the position drops under
        // 1000 ms.
        waitFor("back 15 s: at the start") { LocalPlayer.getCurrentPosition() < 1000 }
        assertEquals("+30s", activity.fragment("PlayingDialog")!!.requireView().findViewById<TextView>(R.id.btnPlayForward)!!.text)

        activity.tap("PlayingDialog", R.id.btnSpeed)
        val speed = activity.fragment("SpeedDialog")!!.requireView().findViewById<SeekBar>(R.id.seekbar)!!
        speed.progress = 1 // dragged to 1.5x and let go
        // Setting progress in code does not fire the stop-tracking callback, so the test calls it
        // as a finger lifting off would. Progress 1 is stored as "1.5".
        shadowOf(speed).onSeekBarChangeListener.onStopTrackingTouch(speed)
        assertEquals("1.5", getMmkvValue("play_speed", ""))
        assertEquals(activity.getString(R.string.iconfont_speed_1_5x),
            activity.fragment("PlayingDialog")!!.requireView().findViewById<TextView>(R.id.btnSpeed)!!.text.toString())

        signIn("13800000012")
        activity.tap("PlayingDialog", R.id.btnUnSubscribe)
        waitFor("subscribed on the server") {
            ProbeViewModel().run { getMySubscribers(0, 10, "") }.data?.data?.map { it.podcastId } == listOf("1001")
        }
        activity.tap("PlayingDialog", R.id.commentLayout)
        waitFor("the program's comments from the server") {
            activity.fragment("CommentDialog")?.view?.let { texts(it) }?.containsAll(listOf("路况很准", "每天必听")) == true
        }
        val comments = activity.fragment("CommentDialog") as CommentDialog
        // Matches a date line of the form spaces, bullet, spaces, yyyy-MM-dd, as each comment row
        // shows.
        assertTrue(texts(comments.requireView()).any { it.matches(Regex(" +• +\\d{4}-\\d{2}-\\d{2}")) })
        comments.onLoadMore() // scrolled to the end: no page past the last
        val rows = comments.requireView().findViewById<RecyclerView>(R.id.rvComment)!!.adapter as CommentAdapterV2
        waitFor("the end of the comments") { rows.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
        assertEquals(2, rows.data.size)
        // a load-more page that brings only comments already shown adds none and ends the list
        val shown = rows.data.toList()
        comments.onLoadMore()
        // Posts the rows already shown as the next page, directly into the view model's live data.
        comments.viewModel.moreComments.value = shown
        assertEquals(shown, rows.data)
        assertEquals(LoadMoreStatus.End, rows.loadMoreModule.loadMoreStatus)
    }

    @Test
    fun theNewUserRecommendDialogShowsOnce() {
        putMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", false) // a new user: no recommendation seen, nothing played
        // Empty last-playing info means the start has nothing to resume.
        putMmkvValue("last_playing_info2", "")
        // The feed's config is in from the server before this start, as after an earlier start of the process. On a
        // fresh one its answer races the Discover list asked for in the same tap, and a hot list handled first starts
        // the first program from it with no recommendation (the app's own order).
        NextPageLoader().getConfig2(null)
        waitFor("the feed's config") { NextPageLoader.configLoaded.get() }
        val activity = start()
        var raised = 0
        // Registered recursively, so a dialog raised from a child fragment counts too.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, state: Bundle?) {
                if (f is RecommendDialogFragment) raised++
            }
        }, true)
        activity.tap("PrivacyFragment", R.id.btnAgree)
        waitFor("the recommend dialog raised") { raised > 0 }
        // 50 passes of 100 ms: five seconds of looper time and of real time while the other loads
        // answer.
        repeat(50) { // the start's other loads answer while the user waits five seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        assertEquals(1, raised)
        // a tap on the playing row binds it again; its bar's animator keeps one repeat listener
        val rows = activity.fragment("RecommendDialogFragment")!!.requireView().findViewById<RecyclerView>(R.id.rvRecommendForNew)!!
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        // The adapter's animator is private, so it is reached by reflection.
        val animator = rows.adapter!!.javaClass.getDeclaredField("progressAnimator").apply { isAccessible = true }.get(rows.adapter) as ValueAnimator
        assertEquals(1, animator.listeners.size)
        tap(activity.fragment("RecommendDialogFragment")!!.requireView().findViewById(R.id.closeBlock))
        waitFor("closed by one tap") { activity.fragment("RecommendDialogFragment") == null }
    }

    @Test
    fun playQueueListsThePlayingTagAndPlaysATappedRow() {
        val activity = startAgreed()
        activity.tap("MainFragment", R.id.mainBtnPlayerList)
        val rows = activity.fragment("PlayListDialog")!!.requireView().findViewById<RecyclerView>(R.id.rvPlayList)!!
        waitFor("the queue of the playing tag") { rows.adapter!!.itemCount >= 8 && rows.findViewHolderForAdapterPosition(2) != null }
        rows.draw(Canvas(Bitmap.createBitmap(rows.width, rows.height, Bitmap.Config.ARGB_8888))) // its footer row drawn too
        tap(rows.findViewHolderForAdapterPosition(2)!!.itemView)
        waitFor("the tapped row plays") { vm.mCurrentPlayingVoiceId == "2003" && vm.playStatusChangeResult.value == 4 }
    }

    /** 日/夜 and then the system's theme switch: the screen takes each change itself and goes on working. */
    @Test
    fun dayNightSwitchesKeepTheMainScreen() {
        // The controller is kept so the configuration change can be delivered to the same activity
        // later.
        val screen = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val activity = screen.get()
        activity.tap("PrivacyFragment", R.id.btnAgree)
        val night = { activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK }
        val before = night()
        tap(activity.findViewById(R.id.btnChangeTheme))
        assertTrue("the theme switched", night() != before)
        // Switches the system qualifier to the opposite of the mode the screen started in, so the
        // change really moves the night bit.
        RuntimeEnvironment.setQualifiers(if (before == Configuration.UI_MODE_NIGHT_YES) "+notnight" else "+night")
        screen.configurationChange()
        // The activity handles the change itself instead of being recreated.
        assertTrue("the same screen goes on", activity == screen.get() && !activity.isDestroyed)
        waitFor("Discover filled from the server") { activity.discover().any { it.type != RecommandItem.TYPE_FAKE_DATA } }
        activity.tapDiscover(activity.discover().indexOfFirst { it.voiceInfo?.name == "周三早报" })
        waitFor("the tapped program plays") { vm.mCurrentPlayingVoiceId == "2003" && vm.playStatusChangeResult.value == 4 }
        // the car's day broadcast, twice: the stored theme stays day (UiModeManager.MODE_NIGHT_NO)
        repeat(2) { activity.sendBroadcast(Intent("com.zentezo.smartlife.lizhicar.intent.action.SWITCH_DAYNIGHT").putExtra("extra_theme_day", true)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A day broadcast received twice still leaves the stored theme at 1.
        assertEquals(1, getMmkvValue("theme", 0) as Int)
    }

    @Test
    fun aProgramAtItsEndGivesWayToTheNextAndThePreviousKeyGoesBack() {
        val activity = startAgreed()
        waitFor("the first program plays") { vm.playStatusChangeResult.value == 4 }
        val first = vm.mCurrentPlayingVoiceId
        waitFor("at its end the next one plays") { vm.mCurrentPlayingVoiceId != first && vm.playStatusChangeResult.value == 4 }
        // Calls the activity's media-session key handler directly, as a previous-track key press
        // would.
        activity.onMediaSessionKeyUp(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, null)
        waitFor("the previous key goes back") { vm.mCurrentPlayingVoiceId == first && vm.playStatusChangeResult.value == 4 }
    }

    @Test
    fun aNewStartResumesTheLastProgramWhereItWasLeft() {
        val first = startAgreed()
        first.tapDiscover(first.discover().indexOfFirst { it.voiceInfo?.name == "周二早报" })
        // Waits until the stored progress shows the tapped program at two seconds, in mm:ss.
        waitFor("2 s of the tapped program stored") { vm.getLastProgressInfo()?.run { voiceId == "2002" && startDuration == "00:02" } == true }
        first.tap("MainFragment", R.id.miniBtnPlay)

        // Resets the statics but keeps MMKV, so the new start reads what the first one stored.
        newProcess()
        start()
        waitFor("the new start plays") { vm.playStatusChangeResult.value == 4 }
        assertEquals("the program of the last start", "2002", vm.mCurrentPlayingVoiceId)
        val playing = SystemClock.uptimeMillis()
        waitFor("1 s in") { LocalPlayer.getCurrentPosition() >= 1000 }
        // Uptime moves only as waitFor idles the looper. Reaching 1000 ms of position in under 900
        // ms of uptime means playback began past the program's start.
        assertTrue("resumed where it was left, not from its start", SystemClock.uptimeMillis() - playing < 900)
    }

    @Test
    fun aProgramHeardOnAnotherDeviceIsOfferedAndContinued() {
        signIn("13800000013")
        startAgreed()
        waitFor("a second of the first program heard") { vm.getLastProgressInfo() != null }
        // Records voice 2202 of podcast 1003 as heard on another device of the same account.
        ProbeViewModel().run { uploadHistory("1003", "2202") } // the phone signed in to the same account

        newProcess()
        val activity = start()
        waitFor("the offer, over the start's own program") {
            // The offer and the start's own playback must both be present, so the offer comes over
            // a program already playing.
            dialogTexts().contains("是否继续收听其他设备播放过的？") && vm.playStatusChangeResult.value == 4
        }
        activity.tap("ConfirmDialog", R.id.btnConfirm)
        waitFor("the phone's program plays") { vm.mCurrentPlayingVoiceId == "2202" && vm.playStatusChangeResult.value == 4 }
    }
}
