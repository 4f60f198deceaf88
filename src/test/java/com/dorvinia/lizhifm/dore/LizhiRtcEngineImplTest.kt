/*
 * Drives LizhiRtcEngineImpl against RtcTestServer. setUp points the engine's dispatch at the
 * server's HTTP endpoint, which names its websocket signal server, and each test joins a room and
 * watches the handler callbacks, recorded as short strings, along with the messages the server
 * received. Retries, bad dispatch answers, dropped connections and server errors are produced by
 * setting fields on the server or by sending messages from it. The engine is one per process, so
 * tearDown leaves and destroys it before the next test creates it again.
 */
package com.dorvinia.lizhifm.dore

import android.os.Looper
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.zentezo.smartlife.server.RadioServer
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LizhiRtcEngineImplTest {
    private lateinit var server: RtcTestServer
    /**
     * Callbacks add to this list while the test thread counts it, so it is a copy-on-write list.
     */
    private val events = CopyOnWriteArrayList<String>()
    private lateinit var engine: LizhiRtcEngineImpl

    /**
     * Records only errors, warnings, joins, users joining and leaving, each as text such as joined
     * 42 or error 5, which the tests match exactly.
     */
    private val handler = object : ILizhiRtcEventHandler {
        override fun onError(err: Int, msg: String?) { events.add("error $err") }
        override fun onRPSError(err: Int) {}
        override fun onRPSAddSuccess() {}
        override fun onRPSRemoveSuccess() {}
        override fun onJoinChannelSuccess(channel: Long, uid: Long) { events.add("joined $channel") }
        override fun onLocalAudioStats(stats: ILizhiRtcEventHandler.LocalAudioStats?) {}
        override fun onRemoteAudioStats(state: ILizhiRtcEventHandler.RemoteAudioStats?) {}
        override fun onAudioVolumeIndication(speakers: Array<out ILizhiRtcEventHandler.AudioVolumeInfo>?) {}
        override fun onWarning(warn: Int, msg: String?) { events.add("warning $warn") }
        override fun onReceiveSyncInfo(data: ByteArray?) {}
        override fun onReceiveTransportDelay(delay: Long, uid: Long) {}
        override fun onFirstLocalAudioFrame() {}
        override fun onFirstRemoteAudioFrame() {}
        override fun onUserJoined(uid: Long, channelId: Long) { events.add("user joined $uid") }
        override fun onUserOffline(uid: Long, reason: Int) {}
        override fun onUserMuteAudio(uid: Long, muted: Boolean) {}
        override fun onLeaveChannelSuccess() { events.add("left") }
        override fun onRequestRtcServerSuccess(requestId: Long, destroyUrl: String?) {}
        override fun onConnectionLost() {}
    }

    @Before
    fun setUp() {
        // as MainApplication does at start
        AppContext.init(RuntimeEnvironment.getApplication())
        server = RtcTestServer()
        // create can return null; the !! turns that into an immediate test failure.
        engine = LizhiRtcEngineImpl.create(RuntimeEnvironment.getApplication(), "app", handler)!!
        engine.setDispatchAddress(arrayListOf(server.dispatchAddress()), 1)
        // The test servers speak plain http and ws.
        engine.setParameters("{\"useSSL\":false}")
    }

    @After
    fun tearDown() {
        // The engine is one instance for the process: leave and restore the role before destroying it.
        engine.setClientRole(2)
        engine.leaveChannel()
        Thread.sleep(300)
        LizhiRtcEngineImpl.destroy()
        // The engine releases its channels on its own thread; let that finish before the next create.
        Thread.sleep(300)
        // Runs anything still queued on the main looper before the servers stop.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * Waits up to 10 s until count events match, idling the main looper every 20 ms so posted
     * callbacks run; on failure the message lists every event. With count 2, joined 42 must appear
     * twice.
     */
    private fun await(what: String, count: Int = 1) {
        val end = System.currentTimeMillis() + 10000
        while (events.count { it == what } < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what in $events", events.count { it == what } >= count)
    }

    /**
     * The server records messages on its own threads, so no looper idling is needed here.
     */
    private fun awaitServer(janus: String) {
        val end = System.currentTimeMillis() + 10000
        while (!server.receivedMessage(janus) && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertTrue("$janus in ${server.received}", server.receivedMessage(janus))
    }

    @Test
    fun leaveEndsTheSession() {
        engine.joinChannel("room1", 42)
        await("joined 42")
        engine.leaveChannel()
        await("left")
        awaitServer("leave")
        // A later remote publisher no longer reaches the app.
        server.remotePublisherJoins(7)
        // Gives any subscribe offer time to arrive and its callbacks time to run before the check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.none { it == "user joined 7" })
    }

    @Test
    fun joinsThroughTheReplacementServerAsThePublisherOfTheRoom() {
        // Its url replaces the dispatch address, and rtc.members lists who is in a room as p:
        // followed by the uid.
        val radio = RadioServer.start(0)
        try {
            engine.setDispatchAddress(arrayListOf(radio.url), 1)
            engine.joinChannel("room1", 42)
            await("joined 42")
            assertEquals(listOf("p:42"), radio.rtc.members("room1"))
            // a second publisher comes in: once its stream is up the engine is offered it and takes it
            val messages = LinkedBlockingQueue<JSONObject>()
            val other = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                URI("ws://127.0.0.1:${radio.rtc.signalPort()}"), object : WebSocket.Listener {
                    override fun onText(ws: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
                        messages.add(JSONObject(data.toString()))
                        // The default onText asks the WebSocket for the next message, so later
                        // replies keep arriving.
                        return super.onText(ws, data, last)
                    }
                }).join()
            other.sendText("{\"janus\":\"join\",\"room\":\"room1\",\"uid\":77,\"ptype\":\"publisher\"," +
                "\"jsep\":{\"type\":\"offer\",\"sdp\":\"v=0\\r\\n\"}}", true).join()
            // The first reply to the publisher's join carries the handle its trickle must use.
            val handle = messages.poll(5, TimeUnit.SECONDS)!!.getLong("handle")
            // A completed trickle on that handle brings the stream up, after which the engine must
            // report user joined 77.
            other.sendText("{\"janus\":\"trickle\",\"handle\":$handle,\"candidate\":{\"completed\":true}}", true).join()
            await("user joined 77")
            assertEquals(listOf("p:42", "p:77"), radio.rtc.members("room1"))
            engine.leaveChannel()
            await("left")
            val end = System.currentTimeMillis() + 5000
            // The engine's leave reaches the room asynchronously, so this waits up to 5 s for only
            // one member to remain.
            while (radio.rtc.members("room1").size > 1 && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(listOf("p:77"), radio.rtc.members("room1"))
            other.abort()
        } finally {
            radio.stop()
        }
    }

    @Test
    fun dispatchFailureIsRetried() {
        // The first dispatch is answered with 500 and the second succeeds, so exactly two requests
        // are made.
        server.failDispatches = 1
        engine.joinChannel("room1", 42)
        await("joined 42")
        assertEquals(2, server.dispatchRequests.get())
    }

    @Test
    fun unreadableDispatchIsRetried() {
        server.unreadableDispatches = 1 // an answer whose body is no JSON
        engine.joinChannel("room1", 42)
        await("joined 42")
        assertEquals(2, server.dispatchRequests.get())
    }

    @Test
    fun unsupportedSdkEndsTheJoin() {
        // A dispatch answer holding only this field must end in onError with 5 and no join.
        server.dispatchReply = "{\"sdkCompatible\":\"NotSupported\"}"
        engine.joinChannel("room1", 42)
        await("error 5")
        assertTrue(events.none { it == "joined 42" })
    }

    @Test
    fun droppedSignalConnectionRejoins() {
        engine.joinChannel("room1", 42)
        await("joined 42")
        // The sockets close without a close frame; the engine must warn with 2002, join a second
        // time and send rejoin.
        server.dropConnections()
        await("warning 2002")
        await("joined 42", 2)
        awaitServer("rejoin")
    }

    @Test
    fun roomCheckErrorEndsTheJoinWithoutRetry() {
        engine.joinChannel("room1", 42)
        await("joined 42")
        // An error message with code 3 on every connection must give onError with 4, and no rejoin
        // may follow within 300 ms.
        server.sendAll(RtcTestServer.json("janus", "error", "code", 3, "reason", "room id check failure"))
        await("error 4")
        Thread.sleep(300)
        assertTrue(!server.receivedMessage("rejoin"))
    }
}
