/*
 * Runs the interactive engine singleton against an RtcTestServer. setUp points the engine at the
 * server's dispatch address through a system property before initEngine creates it, and the
 * handler turns the engine's callbacks into strings in events. The tests then call the engine and
 * poll, either for those callback strings or for the signalling messages the server recorded,
 * which are matched by their janus field. Both waits idle the Robolectric main looper on every
 * pass, so callbacks posted to it can run.
 */
package com.dorvinia.lizhifm.liveinteractive

import android.os.Looper
import com.dorvinia.lizhifm.dore.RtcTestServer
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The live room's engine as the app drives it (DoreRtcManager's calls), against a local rtc
 * manager and signal server.
 */
@RunWith(RobolectricTestRunner::class)
class InteractiveUtilsTest {
    private lateinit var server: RtcTestServer
    /**
     * Engine callbacks write to this list while the polling loops read it, hence a copy-on-write
     * list.
     */
    private val events = CopyOnWriteArrayList<String>()

    private val handler = object : IInteractiveEventHandler {
        override fun onLIEError(error: Int) { events.add("error $error") }
        override fun onLIEJoinChannelSuccess(uid: Long) { events.add("joined $uid") }
        override fun onLIERejoinChannelSuccess(uid: Long) {}
        override fun onLIEUserOffline(uid: Long) { events.add("user offline $uid") }
        override fun onLIEUserJoined(uid: Long) { events.add("user joined $uid") }
        override fun onLIEMusicPlayFinished() {}
        override fun onLIEAudioEffectPlayFinished() {}
        override fun onLIELocalAudioQuality(quality: Int) {}
        override fun onLIEPlayerStateChanged(status: LiveInteractiveConstant.PlayerStatus?) {}
        override fun onLIESpeakingStates(stateList: MutableList<SpeakerState>?) {}
        override fun onLIEAudioFocusChange(focusChange: Int) {}
        override fun onLIERemoteAudioQualityOfUid(uid: Long, quality: Int) {}
        override fun onLIEClientRoleChanged(oldRole: Int, newRole: Int) { events.add("role $oldRole>$newRole") }
        override fun onLIEReceiveSyncInfo(syncInfo: ByteArray?) {}
    }

    @Before
    fun setUp() {
        server = RtcTestServer()
        System.setProperty(InteractiveUtils.DISPATCH_ADDRESS_SETTING, server.dispatchAddress())
        AppContext.init(RuntimeEnvironment.getApplication())
        InteractiveUtils.initEngine(RuntimeEnvironment.getApplication(), handler)
        InteractiveUtils.getInstance().setChannelMode(1)
    }

    @After
    fun tearDown() {
        // Leave and destroy each get a fixed pause. The looper is then drained so queued callbacks
        // run before the server stops, and the property is cleared last so no later test inherits
        // this address.
        InteractiveUtils.getInstance()?.leaveChannel()
        Thread.sleep(300)
        InteractiveUtils.getInstance()?.destroyEngine()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        System.clearProperty(InteractiveUtils.DISPATCH_ADDRESS_SETTING)
    }

    /**
     * Polls every 20 ms for up to 20 seconds and then asserts, so a missing event fails with the
     * events seen so far in the message.
     */
    private fun await(what: String) {
        val end = System.currentTimeMillis() + 20000
        while (what !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what in $events", what in events)
    }

    /**
     * count lets a test wait for a repeated message: after a role change the server has seen two
     * joins, and lastMessage then returns the newest.
     */
    private fun awaitServer(janus: String, count: Int = 1) {
        val end = System.currentTimeMillis() + 20000
        while (server.received.count { it.contains("\"janus\":\"$janus\"") } < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$janus in ${server.received}", server.received.count { it.contains("\"janus\":\"$janus\"") } >= count)
    }

    @Test
    fun broadcasterJoinsMutesTurnsAudienceAndLeaves() {
        val engine = InteractiveUtils.getInstance()
        // joinChannel returns 0 here, and the join the server receives carries ptype publisher.
        assertEquals(0, engine.joinChannel("app", "room1", 42))
        await("joined 42")
        assertEquals("publisher", server.lastMessage("join").getString("ptype"))

        engine.muteLocalAudioStream(true)
        awaitServer("mute")
        assertTrue(server.lastMessage("mute").getBoolean("muted"))

        // Role 2 reports a change from 1 to 2 and sends a second join, this time as a subscriber.
        engine.setClientRole(2)
        await("role 1>2")
        awaitServer("join", 2)
        assertEquals("subscriber", server.lastMessage("join").getString("ptype"))

        engine.leaveChannel()
        // Two leave messages are awaited, so one is sent during the role switch in addition to
        // leaveChannel's own.
        awaitServer("leave", 2)
    }

    @Test
    fun remoteUserJoinsAndLeavesTheRoom() {
        InteractiveUtils.getInstance().joinChannel("app", "room1", 42)
        await("joined 42")
        // The server fakes publisher 7; the handle it returns is needed to make that same
        // publisher leave.
        val handle = server.remotePublisherJoins(7)
        await("user joined 7")
        server.remotePublisherLeaves(handle, 7)
        await("user offline 7")
    }
}
