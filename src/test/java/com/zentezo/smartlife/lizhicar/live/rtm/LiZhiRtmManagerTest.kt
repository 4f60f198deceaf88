/*
 * Drives the process-wide LiZhiRtmManager through login, joining channel "100" and leaving it.
 * RtmClient's static send methods push channel and peer messages as the server would. The
 * callbacks set in setUp record each message as sender and text, and each login failure code.
 * Messages arrive through the main looper, so a test idles it before asserting. Because the
 * manager is one instance for the process, tearDown leaves the channel and destroys it, and the
 * next setUp calls init again.
 */
package com.zentezo.smartlife.lizhicar.live.rtm

import android.os.Looper
import com.tencent.mmkv.MMKV
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.live.data.IRtmMessage
import com.zentezo.smartlife.lizhicar.live.data.MessageType1
import io.agora.rtm.RtmClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiZhiRtmManagerTest {
    private val manager = LiZhiRtmManager.sInstance
    private val received = mutableListOf<String>()
    private val failures = mutableListOf<Int>()

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        manager.init(RuntimeEnvironment.getApplication())
        manager.configureCallbacks {
            onChannelMessage { message, member -> received.add(member.userId + ":" + message.text) }
            onPeerMessage { message, peerId -> received.add("peer $peerId:" + message.text) }
            onLoginFailure { code, _ -> failures.add(code) }
        }
    }

    @After
    fun tearDown() {
        manager.leaveChannel()
        manager.destroy()
    }

    @Test
    fun aChannelMessageReachesTheRoomAsATypedMessage() {
        manager.login("rtm-100-key", 7L)
        manager.joinChannel("100")
        val text = "{\"reqId\":\"r1\",\"reqTime\":\"1\",\"msgType\":1,\"bizType\":1,\"channelId\":\"100\"," +
            "\"data\":{\"needRefreshToken\":false,\"simpleUser\":{\"userRole\":2,\"lizhiUid\":7,\"name\":\"me\",\"portrait\":\"\"}}}"

        // The send returns how many members got the message: one after joining. The text is the
        // raw JSON that the room later parses.
        assertEquals(1, RtmClient.sendChannelMessage("100", "server", text))
        assertTrue(RtmClient.sendPeerMessage("7", "server", "hi"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("server:$text", "peer server:hi"), received)
        // msgType 1 makes GsonUtils build a MessageType1, whose nested simpleUser keeps the
        // userRole of 2 from the JSON.
        val message = GsonUtils.fromJsonString(text, IRtmMessage::class.java) as MessageType1
        assertEquals(2, message.data.simpleUser.userRole)
    }

    @Test
    fun withoutATokenLoginFailsAndAfterLeavingNoMessageArrives() {
        // An empty token fails at once: onLoginFailure has run before this call returns.
        manager.login("", 7L)
        assertEquals(1, failures.size)

        manager.login("rtm-100-key", 7L)
        manager.joinChannel("100")
        manager.leaveChannel()
        // After leaving, the channel has no member to reach, so the send returns 0 and nothing is
        // queued for the looper.
        assertEquals(0, RtmClient.sendChannelMessage("100", "server", "{}"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(received.isEmpty())
    }
}
