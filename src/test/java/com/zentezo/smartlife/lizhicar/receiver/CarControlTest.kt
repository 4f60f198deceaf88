/*
 * Checks that the voice controller's pause and play reach the shared player while the main screen
 * is up. The companion holds setup that other tests reuse. connectAndServeMedia() points the app
 * at the test server, presets stored choices so the main screen opens without its first-run
 * prompts, and tells the media player shadow how long the served file is. playsWithin() steps the
 * main looper in 100 ms slices until the player plays or the time runs out, then asserts. tearDown
 * stops the player after each test.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.os.Looper
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.player.LocalPlayerTest
import com.zentezo.smartlife.lizhicar.player.SpeedShadowMediaPlayer
import com.zentezo.smartlife.lizhicar.service.SessionRouter
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.sdk.voice.VoiceController
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The main screen and its view model live for the whole sandbox: this runs in one of its own (the instrumented package only sets it apart). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedShadowMediaPlayer::class, SessionRouter::class], instrumentedPackages = ["com.zentezo.smartlife.sdk.voice"])
class CarControlTest {
    companion object {
        /**
         * A getter, so every use reads AppServer.url as it stands at that moment, after connect()
         * has set it.
         */
        val mediaUrl get() = "${AppServer.url}/media/2101.wav"

        /**
         * The host's part: the app pointed at the replacement server, the platform player told the length of the
         * media the server serves, and screen frames paced by the clock (so the first play's 6 s volume fade
         * does not run the clock ahead).
         */
        fun connectAndServeMedia() {
            AppServer.connect()
            putMmkvValue("PLAYER_NAME", "MediaPlayer")
            // the user agreed to the privacy terms on an earlier start
            putMmkvValue("show_privacy_dialog", false)
            putMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", true)
            putMmkvValue("MMKVKEY_REJECT_EVENT_MAP", "{\"e1\":{\"id\":\"e1\"}}") // and closed the current event
            LocalPlayerTest.freshPlayer()
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(mediaUrl), ShadowMediaPlayer.MediaInfo(LocalPlayerTest.durationOf(mediaUrl), 200)
            )
            ShadowChoreographer.setPaused(true)
        }

        /** Runs the main looper until the player plays (the main screen debounces a resume by 200 ms). */
        fun playsWithin(millis: Long) {
            var left = millis
            // Example: with millis 250 the loop runs at most three 100 ms steps (left 250, 150,
            // 50), since any remainder above zero still gets a full step.
            while (!LocalPlayer.isPlaying() && left > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                left -= 100
            }
            // The assert sits after the loop, so running out of time fails here instead of
            // returning quietly.
            assertTrue(LocalPlayer.isPlaying())
        }
    }

    /** Runs the main looper for the given time; screen frames come every 15 ms of it. */
    private fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @After
    fun tearDown() = LocalPlayer.stop()

    @Test
    fun theVoiceAppsBroadcastReachesThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        connectAndServeMedia()
        // setup() takes the screen through create, start and resume; the main view model it
        // creates lives for the whole sandbox.
        Robolectric.buildActivity(MainActivity2::class.java).setup()
        // the main screen settles (its resume runnables run), then the player plays a voice of the server
        idle(1000)
        LocalPlayer.play(mediaUrl)
        playsWithin(3000)

        VoiceController.pause(app)
        // 50 ms of looper time, the default of idle(), is enough for the pause; the play that
        // follows is waited for with playsWithin.
        idle()
        assertFalse(LocalPlayer.isPlaying())
        VoiceController.play(app)
        playsWithin(3000)
    }
}
