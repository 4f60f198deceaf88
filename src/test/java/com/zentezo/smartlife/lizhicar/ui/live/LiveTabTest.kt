/*
 * Drives the Live tab through MainActivity2, from launch, against RadioServer (AppServer.server),
 * and checks both the screen and the server's record of the session. openLiveTab launches the app,
 * agrees to privacy and waits for the room list. openLiveRoom signs in by reserving the upcoming
 * room, then enters room 3001, and enterLiveRoom also waits until the user is counted as
 * listening. The server lists channel members as "s:" plus the user id while in the audience and
 * "p:" while on the mic. The tests advance main-looper time with idleFor to fire the room's timers
 * and debounces, and tearDown leaves the room.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.toastShown
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lzbk.car.R
import com.zentezo.smartlife.server.RadioServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import io.agora.rtm.RtmClient
import android.Manifest
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Live tab as a user drives it from the app's start, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class LiveTabTest {

    companion object {
        /**
         * The counter is incremented on each sign-in, so successive sign-ins use different phones:
         * the first builds "1380000" + (1000 + 1), which gives 13800001001.
         */
        private var users = 0
    }

    /**
     * This is a getter, so every use reads the current AppServer.server.
     */
    private val server: RadioServer get() = AppServer.server
    private lateinit var activity: FragmentActivity
    private lateinit var controller: ActivityController<MainActivity2>

    @After
    fun tearDown() {
        // the app's own exit from a room it still holds, so the next test starts outside one
        LiveRoomFragment.leaveRoom()
        // tearDown fails if the server still lists members on channel 3001 after twenty seconds.
        waitFor("room left") { server.rtc.members("3001").isEmpty() }
        // the screen goes to the background, so its observers do not act in the next test
        controller.pause().stop()
    }

    /** Starts the app pointed at the server, agrees in the privacy dialog and opens the Live tab. */
    private fun openLiveTab(): RecyclerView {
        AppServer.connect()
        if (LoginManager.isLoggedIn) LoginManager.logout()
        // Both properties are set before the activity is built, so the live clients the app starts
        // are given the server's URL.
        System.setProperty("dore.dispatch.address", server.url)
        System.setProperty(RtmClient.ADDRESS_SETTING, server.url)
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        activity = controller.get()
        idle()
        // The privacy dialog comes up at launch, and agreeing lets the main screen and its tab bar
        // through.
        dialogView("PrivacyFragment").findViewById<View>(R.id.btnAgree)!!.performClick()
        idle()
        activity.findViewById<View>(R.id.liveTag)!!.performClick()
        waitFor("live tab shown") { activity.findViewById<View>(R.id.liveListRecyclerView) != null }
        val list = activity.findViewById<RecyclerView>(R.id.liveListRecyclerView)!!
        // Two rooms are expected: live room 3001 and the upcoming one that the sign-in path
        // reserves.
        waitFor("live rooms listed") { (list.adapter?.itemCount ?: 0) >= 2 }
        return list
    }


    /**
     * idle runs the tasks already due on the main looper without moving its clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The wait polls for up to twenty seconds of wall time, idling the looper each round, and then
     * asserts with the label so that a timeout names what never happened.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    private fun dialogView(tag: String): View {
        waitFor("$tag shown") { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    private fun row(list: RecyclerView, title: String): View {
        // Measuring and laying out the list makes it bind its rows, so child views exist to
        // search. Rows are found by their title, not their position.
        list.measure(0, 0)
        list.layout(0, 0, 4000, 1000)
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child.findViewById<TextView>(R.id.tvLiveTitle)?.text == title) return child
        }
        throw AssertionError("no row $title")
    }

    /** Signs in through the login dialog the app opened: phone, code request, then the 6-digit code. */
    private fun signInThroughDialog() {
        val login = dialogView("loginDialog")
        // The checkbox is ticked before the phone is typed in.
        login.findViewById<View>(R.id.ifCheckBox)!!.performClick()
        login.findViewById<EditText>(R.id.etPhoneNumber)!!.setText("1380000" + (1000 + ++users))
        login.findViewById<View>(R.id.btnGetVerifyCode)!!.performClick()
        // The hint change shows that a code was requested; the same field then takes the code, and
        // typing it signs the user in.
        waitFor("code sent") { login.findViewById<EditText>(R.id.etPhoneNumber)!!.hint == "请输入验证码" }
        login.findViewById<EditText>(R.id.etPhoneNumber)!!.setText("123456")
        waitFor("signed in") { LoginManager.isLoggedIn }
    }

    /** Signs in the way the list asks for it (reserving the upcoming room), then opens the live room. */
    private fun openLiveRoom(list: RecyclerView): View {
        row(list, "音乐课直播").findViewById<View>(R.id.llReservation)!!.performClick()
        signInThroughDialog()
        // Now signed in, the test taps enter on the live room 3001, which opens LiveRoomFragment.
        row(list, "晨间路况直播").findViewById<View>(R.id.llEnterRoom)!!.performClick()
        return dialogView("LiveRoomFragment")
    }

    /** Opens the live room signed in and waits until the user listens in it. */
    private fun enterLiveRoom(list: RecyclerView): View {
        val room = openLiveRoom(list)
        waitFor("joined and listening") {
            // Joined means the server lists the user on 3001 with the "s:" prefix and the room
            // shows a listener count.
            server.rtc.members("3001").contains("s:" + LoginManager.userId) &&
                room.findViewById<TextView>(R.id.tvListenNum)!!.text.matches(Regex("\\d+人正在收听..."))
        }
        return room
    }

    /**
     * The room's view model is only available while a room is held, and the !! fails the test
     * otherwise.
     */
    private val roomModel get() = LiveRoomFragment.getLiveViewModel()!!

    /**
     * The start's own programs end first: one that starts in the room pauses the live (the app's rule), which
     * mutes it and reports the mic muted. The program that a second's wait starts (the next after one that
     * ended) is stopped, and its start's pause runs; PLAY brings the live back, after its 500 ms debounce.
     */
    private fun endTheStartsPrograms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        LocalPlayer.stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (activity as MainActivity2).onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Entering a live room: loop config, live info, join, RTC as audience, audience count, anchor grid, heartbeat. */
    @Test
    fun enterAndListen() {
        val room = enterLiveRoom(openLiveTab())
        assertEquals("晨间路况直播", room.findViewById<TextView>(R.id.tvLiveTitle)!!.text.toString())
        // The text is the assertion message shown if the loading view is still visible.
        assertEquals("no spinner over the room", View.GONE, room.findViewById<View>(R.id.loadingView)!!.visibility)
        waitFor("anchor grid: the host, the other seats empty") {
            (room.findViewById<RecyclerView>(R.id.rvAnchorAvatar)!!.adapter as LiveAnchorAdapter?)?.data?.count { !it.isEmpty } == 1
        }
        // the host publishes: the engine listens on, with no leave and rejoin (each asks the dispatch again)
        val dispatches = server.rtc.dispatchRequests.get()
        // This is a wall-clock wait with no idling; a leave and rejoin would raise the dispatch
        // counter in that time.
        Thread.sleep(2000)
        assertEquals(dispatches, server.rtc.dispatchRequests.get())
        // The interval of 30 is taken from the server's answer, not from a default in the test.
        waitFor("the server's heartbeat interval taken") { roomModel.heartBeatIntervalSec == 30 }
        // the next heartbeat comes after the server's 30 s interval and keeps the listener in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // keepAliveInfoData is set once a heartbeat has been answered.
        waitFor("heartbeat answered") { roomModel.keepAliveInfoData.value != null }
        // the audience poll (every 15 s) counts the listener in
        waitFor("counted in") { room.findViewById<TextView>(R.id.tvListenNum)!!.text.matches(Regex("[1-9]\\d*人正在收听...")) }
        assertEquals(false, roomModel.keepAliveInfoData.value!!.kickOff)
        assertTrue(LiveRoomFragment.isInRoom())
    }

    /** Leaving ends the join on the server and the RTC session; hiding keeps the room for the mini player. */
    @Test
    fun leaveAndHide() {
        val list = openLiveTab()
        var room = enterLiveRoom(list)
        // llExit hides the room; the user stays in it and stays on the server's member list.
        room.findViewById<View>(R.id.llExit)!!.performClick()
        idle()
        assertTrue(LiveRoomFragment.isInRoom())
        waitFor("still listening") { server.rtc.members("3001").contains("s:" + LoginManager.userId) }

        // Entering through the row again reopens the room that is still held.
        row(list, "晨间路况直播").findViewById<View>(R.id.llEnterRoom)!!.performClick()
        room = dialogView("LiveRoomFragment")
        // llLeave really leaves: the server's members for 3001 empty, isInRoom turns false, and
        // then the fragment is removed.
        room.findViewById<View>(R.id.llLeave)!!.performClick()
        waitFor("left") { server.rtc.members("3001").isEmpty() && !LiveRoomFragment.isInRoom() }
        waitFor("room closed") { activity.supportFragmentManager.findFragmentByTag("LiveRoomFragment") == null }
    }

    /**
     * The helper searches every fragment view in the activity's manager for a tvContent with this
     * text. It returns null when none has it, and a test uses that null to show no dialog was
     * opened.
     */
    private fun confirmDialog(content: String): View? = activity.supportFragmentManager.fragments
        .mapNotNull { it.view }.firstOrNull { it.findViewById<TextView>(R.id.tvContent)?.text == content }

    /**
     * The !! fails the test if the room has no view with that id.
     */
    private fun visible(room: View, id: Int) = room.findViewById<View>(id)!!.visibility == View.VISIBLE

    /** The room's public screen shows what the server sends over RTM; an expired RTM token is renewed; the host's end of the live closes the room. */
    @Test
    fun messagesAndLiveEnd() {
        val list = openLiveTab()
        val room = enterLiveRoom(list)
        val messages = room.findViewById<RecyclerView>(R.id.rvLiveMsg)!!
        server.say(3001, "欢迎来到直播间")
        // A count of two means the message the server sent has joined the one item already in the
        // list, at position 1.
        waitFor("public message shown") { messages.adapter!!.itemCount == 2 }
        // Laying out the list creates the view holder that is read next.
        messages.measure(0, 0)
        messages.layout(0, 0, 1000, 1000)
        assertEquals("小林:", messages.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvMsgHead)!!.text.toString())
        val renewals = server.tokenRenewals.get()
        server.expireRtmToken(LoginManager.userId)
        // An expired RTM token must lead to exactly one renewal request.
        waitFor("token asked for again") { server.tokenRenewals.get() == renewals + 1 }
        // The finally block restarts live 3001 on the shared server, so that later tests find it
        // live again.
        try {
            server.endLive(3001)
            waitFor("room closed") {
                !LiveRoomFragment.isInRoom() && activity.supportFragmentManager.findFragmentByTag("LiveRoomFragment") == null
            }
            waitFor("engine left") { server.rtc.members("3001").isEmpty() }
            // Once the live has ended, the room list reloads without channel 3001.
            waitFor("the ended room no longer listed") { (list.adapter as LiveRoomAdapter).data.none { it.channelId == "3001" } }
        } finally {
            server.startLive(3001)
        }
    }

    /** Signed out, the room opens with its title but the join fails: no RTC session, and raising a hand asks for a login. */
    @Test
    fun signedOutRoomDoesNotJoin() {
        val list = openLiveTab()
        row(list, "晨间路况直播").findViewById<View>(R.id.llEnterRoom)!!.performClick()
        val room = dialogView("LiveRoomFragment")
        waitFor("title shown") { room.findViewById<TextView>(R.id.tvLiveTitle)!!.text == "晨间路况直播" }
        // The half-second wait and the idle give the join time to fail before the checks run.
        Thread.sleep(500)
        idle()
        assertEquals(false, roomModel.isJoin)
        assertTrue(server.rtc.members("3001").isEmpty())
        room.findViewById<View>(R.id.llRequestUpSeat)!!.performClick()
        // dialogView fails unless the login dialog opens.
        dialogView("loginDialog")
    }

    /** Subscribing to the host's podcast from the room: the button goes once the server has it. */
    @Test
    fun subscribeToTheHost() {
        val room = enterLiveRoom(openLiveTab())
        // The test waits until the cached room fragment's live data carries the host's podcastInfo
        // before it taps subscribe.
        waitFor("host's podcast known") { LiveRoomFragment.getCacheFragment(activity.supportFragmentManager)?.getLiveData()?.podcastInfo != null }
        room.findViewById<View>(R.id.ifSubscribe)!!.performClick()
        // The subscribe button is hidden once the server has recorded the subscription.
        waitFor("subscribed") { !visible(room, R.id.ifSubscribe) }
    }

    /** Put out by the host: the next heartbeat says kickOff and the room closes. */
    @Test
    fun kickedOff() {
        enterLiveRoom(openLiveTab())
        server.kick(3001, LoginManager.userId)
        // Thirty seconds of looper time reaches the next heartbeat, whose answer carries the kick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitFor("room closed") { !LiveRoomFragment.isInRoom() }
    }

    /** Raise a hand (record permission granted), the host takes it: on the mic as broadcaster; mute, unmute, muted by the host, then off the mic. */
    @Test
    fun raiseHandAndMic() {
        // The permission is granted before entering, so raising a hand passes the record-audio
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val room = enterLiveRoom(openLiveTab())
        // The programs started at launch are ended first, so they cannot pause the live during the
        // mic steps.
        endTheStartsPrograms()
        waitFor("seat button") { visible(room, R.id.llRequestUpSeat) }
        room.findViewById<View>(R.id.llRequestUpSeat)!!.performClick()
        waitFor("asked to confirm") { confirmDialog("是否确认举手参与连麦？") != null }
        val confirm = confirmDialog("是否确认举手参与连麦？")!!
        confirm.findViewById<View>(R.id.btnConfirm)!!.performClick()
        // After confirming, the hand-raised state shows and isAnchorJoin is set.
        waitFor("hand raised") { visible(room, R.id.llHadHand) && roomModel.isAnchorJoin }

        server.acceptHand(3001, LoginManager.userId)
        // Accepted by the host, the user is listed with the "p:" prefix, which means on the mic.
        waitFor("on the mic") { server.rtc.members("3001").contains("p:" + LoginManager.userId) }
        // the anchor list is fetched again 500 ms after a room message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("speaking shown") { visible(room, R.id.llSaying) }
        // The buttons swap: llSaying shows while speaking and tapping it mutes; llMute shows while
        // muted and tapping it unmutes.
        room.findViewById<View>(R.id.llSaying)!!.performClick()
        waitFor("muted") { visible(room, R.id.llMute) && roomModel.isMicMuted }
        room.findViewById<View>(R.id.llMute)!!.performClick()
        waitFor("unmuted") { visible(room, R.id.llSaying) && !roomModel.isMicMuted }
        // A mute sent by the host must give the same state as the user's own mute.
        server.muteByManager(3001, LoginManager.userId)
        waitFor("muted by the host") { visible(room, R.id.llMute) && roomModel.isMicMuted }

        server.dropFromMic(3001, LoginManager.userId)
        // Dropped from the mic, the user is listed with "s:" again and the raise-hand button
        // returns.
        waitFor("back in the audience") {
            server.rtc.members("3001").contains("s:" + LoginManager.userId) && visible(room, R.id.llRequestUpSeat)
        }
        // One second of looper time lets the anchor list be fetched again, after which the user
        // must be gone from the seats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val seats = room.findViewById<RecyclerView>(R.id.rvAnchorAvatar)!!.adapter as LiveAnchorAdapter
        waitFor("off the anchor seats") { seats.data.none { it.lizhiUid == LoginManager.userId } }
    }

    /** Media keys go to the room, each after its 500 ms debounce: pause mutes the live, play brings it back; next does nothing there. */
    @Test
    fun mediaKeysInARoom() {
        enterLiveRoom(openLiveTab())
        val main = activity as MainActivity2
        endTheStartsPrograms()
        main.onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_PAUSE, null)
        idle()
        // Right after the key, with only an idle, nothing has changed yet because of the 500 ms
        // debounce.
        assertEquals(false, roomModel.isPauseLive)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(roomModel.isPauseLive && roomModel.muteAllStateData.value == true)
        main.onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_NEXT, null)
        // NEXT is debounced too; after it the live stays paused and the room stays held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(roomModel.isPauseLive && LiveRoomFragment.isInRoom())
        main.onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(!roomModel.isPauseLive && roomModel.muteAllStateData.value == false)
        // the room's own media-session keys: pause, then play takes the live up again
        roomModel.onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_PAUSE, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(true, roomModel.muteAllStateData.value)
        roomModel.onMediaSessionKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(false, roomModel.muteAllStateData.value)
    }

    /** Raising a hand, the user refuses the record permission: the app says so and the user stays in the audience. */
    @Test
    fun recordPermissionDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val room = enterLiveRoom(openLiveTab())
        waitFor("seat button") { visible(room, R.id.llRequestUpSeat) }
        room.findViewById<View>(R.id.llRequestUpSeat)!!.performClick()
        // Robolectric records the permission request without answering it, so the test reads the
        // request and answers it by hand.
        waitFor("permission asked") { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The denial is delivered to the activity with the request code the app used.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("refusal told") { toastShown("权限被拒绝") }
        // After the refusal no confirmation dialog was opened.
        assertEquals(null, confirmDialog("是否确认举手参与连麦？"))
        assertTrue(visible(room, R.id.llRequestUpSeat) && !roomModel.isAnchorJoin)
        waitFor("still listening") { server.rtc.members("3001").contains("s:" + LoginManager.userId) }
    }

    /** The server refuses the join: the room stays open with no RTC session and no heartbeat; raising a hand then joins it. */
    @Test
    fun joinRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val join = "/v3/radio/live/join_live/3001"
        // The server fails the next call to this path; the path leaves refuseNext once that call
        // has been refused, which is what the wait below detects.
        server.refuseNext.add(join)
        try {
            val room = openLiveRoom(openLiveTab())
            waitFor("join refused") { !server.refuseNext.contains(join) }
            // The half-second wait plus thirty seconds of looper time would reach a heartbeat, and
            // none was answered because there was no join.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            assertTrue(LiveRoomFragment.isInRoom() && !roomModel.isJoin && roomModel.keepAliveInfoData.value == null)
            assertTrue(server.rtc.members("3001").isEmpty())

            waitFor("seat button") { visible(room, R.id.llRequestUpSeat) }
            room.findViewById<View>(R.id.llRequestUpSeat)!!.performClick()
            waitFor("asked to confirm") { confirmDialog("是否确认举手参与连麦？") != null }
            confirmDialog("是否确认举手参与连麦？")!!.findViewById<View>(R.id.btnConfirm)!!.performClick()
            // Raising a hand after the refused join makes the join go through, and the user is
            // listed in the audience.
            waitFor("joined now") { roomModel.isJoin && server.rtc.members("3001").contains("s:" + LoginManager.userId) }
        } finally {
            // The path is removed in case the refusal was never used, so it cannot affect a later
            // test.
            server.refuseNext.remove(join)
        }
    }

    /** A heartbeat the server fails: the room keeps its listener and beats again; the next beat is answered. */
    @Test
    fun heartbeatFails() {
        enterLiveRoom(openLiveTab())
        val keepAlive = "/v3/radio/live/keepalive_report/3001"
        server.refuseNext.add(keepAlive)
        try {
            // Thirty seconds of looper time reaches the first heartbeat, which the server refuses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            waitFor("beat refused") { !server.refuseNext.contains(keepAlive) }
            assertEquals(null, roomModel.keepAliveInfoData.value)
            // Each poll advances one second of looper time, so the room's next beat fires; the
            // wait ends once a beat is answered.
            waitFor("beat again, answered") {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                roomModel.keepAliveInfoData.value != null
            }
            // After the failed beat the room still holds the listener, and the answered beat does
            // not kick them off.
            assertTrue(LiveRoomFragment.isInRoom() && roomModel.keepAliveInfoData.value!!.kickOff == false)
        } finally {
            server.refuseNext.remove(keepAlive)
        }
    }

    /** Live and upcoming rooms with the online count and times; reserving asks for a login, then reserve and cancel. */
    @Test
    fun liveListAndReservation() {
        val list = openLiveTab()
        val live = row(list, "晨间路况直播")
        // The count starts with a digit from 1 to 9, so it is at least one.
        assertTrue(live.findViewById<TextView>(R.id.tvListenNum)!!.text.matches(Regex("[1-9]\\d*人在线"))) // the host is in
        val anchors = (list.adapter as LiveRoomAdapter).data.first { it.channelId == "3001" }.anchorList!!
        // Every anchor's portrait points under the server's /cover/ path.
        assertTrue(anchors.all { it.portrait.startsWith(server.url + "/cover/") })
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.llEnterRoom)!!.visibility)
        val upcoming = row(list, "音乐课直播")
        assertEquals(View.VISIBLE, upcoming.findViewById<View>(R.id.llReservation)!!.visibility)

        // the view model drops a reservation within a second of the last one, which an earlier test may have made
        Thread.sleep(1100)
        row(list, "音乐课直播").findViewById<View>(R.id.llReservation)!!.performClick()
        signInThroughDialog()
        // Reserving swaps the buttons: llHasReservation shows and llReservation is hidden.
        waitFor("reserved") { row(list, "音乐课直播").findViewById<View>(R.id.llHasReservation)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, row(list, "音乐课直播").findViewById<View>(R.id.llReservation)!!.visibility)

        // The cancel is also a reservation tap, so it waits out the one-second window as well.
        Thread.sleep(1100)
        row(list, "音乐课直播").findViewById<View>(R.id.llHasReservation)!!.performClick()
        waitFor("cancelled") { row(list, "音乐课直播").findViewById<View>(R.id.llReservation)!!.visibility == View.VISIBLE }
    }
}
