/*
 * Runs the Geely channel's car paths end to end. ChannelKeyBackManager gets media keys from the
 * MediaCenterAPI client. PlayRequestManager asks the car to play, using the app's package name as
 * the token. The voice control registered with VrVisionCtrlAPI turns recognised phrases into
 * commands on VoiceControlManager. The channel property is set before any test of the class and
 * cleared after all of them, so later classes start without it.
 */
package com.zentezo.smartlife.lizhicar.manager

import android.view.KeyEvent
import com.ecarx.sdk.mediacenter.MediaCenterAPI
import com.ecarx.sdk.vrcontrol.vision.VrVisionCtrlAPI
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceControlManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A Geely build: the car's media keys and voice assistant reach the app through the vendor SDK.
 * The channel is read once, at start, so these tests run in a sandbox of their own (the
 * instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.manager"])
class GeelyCarPathTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun geelyChannel() {
            // This is set in @BeforeClass rather than per test, so that it is already in place
            // when the app reads the channel.
            System.setProperty("walle.channel", "geely")
        }

        @AfterClass
        @JvmStatic
        fun plainChannel() {
            System.clearProperty("walle.channel")
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aSteeringWheelKeyReachesTheKeyCallbackAndPlayAsksTheCar() {
        val keys = mutableListOf<Int>()
        ChannelKeyBackManager.init { keys.add(it) }
        val car = MediaCenterAPI.get(app)
        // The client's onNext and onPause calls reach the callback as KEYCODE_MEDIA_NEXT and
        // KEYCODE_MEDIA_PAUSE, in the order they were made.
        car.client!!.onNext()
        car.client!!.onPause()
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE), keys)

        PlayRequestManager.requestPlay()
        // requestPlay takes the car's playing slot under the app's own package name.
        assertEquals(app.packageName, car.playingToken)
    }

    @Test
    fun aVoiceIntentBecomesAVoiceCommand() {
        // the app's start chose the Geely voice control, which declared its phrases to the assistant
        val assistant = VrVisionCtrlAPI.get(app)
        // The four phrases are declared in this order, and the result handled next is the one
        // mapped to COMMAND.NEXT.
        assertEquals(listOf("播放", "暂停", "上一首", "下一首"), assistant.phrases)
        assistant.listener!!.handleVisionResult("下一首", null)
        assertEquals(COMMAND.NEXT, VoiceControlManager.sInstance.getVoiceCommands()!!.value!!.command)
        // A phrase outside the declared ones produces no command, so the latest value is still
        // NEXT.
        assistant.listener!!.handleVisionResult("打开空调", null)
        assertEquals(COMMAND.NEXT, VoiceControlManager.sInstance.getVoiceCommands()!!.value!!.command)
    }
}
