/*
 * Checks that car-side events reach the shared player when the app runs under a build channel. The
 * channel is a system property set before any test of the class and cleared after it. Each test
 * starts a track through playing(), then changes a car source, power state or model through the
 * SDK's shadows, and reads LocalPlayer.isPlaying() or the kill callbacks. Car events arrive on
 * another thread, so the second test polls with until(), which idles the main looper between
 * checks.
 */
package com.zentezo.smartlife.lizhicar.player.focus

import android.media.AudioSourceManager
import android.os.Looper
import com.prilania.opensdk.shadows.ShadowCar
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.receiver.KillAppReceiver
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * A Li Auto build: the app's start initialises the car SDK and its car-event observer, and the
 * player's focus comes from the car's audio-source arbiter. The focus choice and the SDK are made
 * once, at start, so these tests run in a sandbox of their own (the instrumented package only sets
 * it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.player.focus"])
class LiAutoCarPathTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun liAutoChannel() {
            // Set before any test so the app's start, which makes its channel-dependent choices
            // once, sees it; plainChannel() clears it so later classes start without it.
            System.setProperty("walle.channel", "lixiang")
        }

        @AfterClass
        @JvmStatic
        fun plainChannel() {
            System.clearProperty("walle.channel")
        }
    }

    private val url = "http://media.test/audio/voice2.mp3"

    /**
     * Starts a track and reports whether it plays after 200 ms of main-looper time; both tests
     * begin from this playing state.
     */
    private fun playing(): Boolean {
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        // The media player shadow gets a 600 000 ms length and a 100 ms preparation delay for this
        // URL, so preparing ends inside the 200 ms idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 100))
        LocalPlayer.play(url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return LocalPlayer.isPlaying()
    }

    /** Car events arrive on the SDK's car thread; the app handles them on the main thread. */
    private fun until(condition: () -> Boolean): Boolean {
        // The deadline is five seconds of wall time, and the last check is returned, so a wait
        // that never holds ends as a false assertion and not a hang.
        val end = System.currentTimeMillis() + 5000
        // Each round sleeps 20 ms so the car thread can post, then idles the main looper to run
        // what it posted.
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return condition()
    }

    @Test
    fun theCarsFocusPausesAndResumesAndIsRefusedDuringACall() {
        assertTrue(playing())
        AudioSourceManager.setSourceActive(4, true) // a call comes in
        // Read with no idle in between, so the pause must already have happened when
        // setSourceActive returns; the same holds for the resume below.
        assertFalse(LocalPlayer.isPlaying())
        AudioSourceManager.setSourceActive(4, false) // and ends
        assertTrue(LocalPlayer.isPlaying())

        // The same source is active again, so a direct start must leave the player stopped; the
        // finally clears the source even if that assert throws.
        AudioSourceManager.setSourceActive(4, true)
        try {
            LocalPlayer.start()
            assertFalse(LocalPlayer.isPlaying())
        } finally {
            AudioSourceManager.setSourceActive(4, false)
        }
    }

    @Test
    fun aPowerOffPausesAndAWorkModeChangeEndsTheApp() {
        val kills = mutableListOf<Boolean>()
        KillAppReceiver.registerKillAppCallback { kills.add(it) }
        assertTrue(playing())

        // the observer is registered once the car service connects: the car repeats its events till then
        assertTrue(until {
            // Setting 2 before 1 makes every round end on a fresh switch to 1, so whichever round
            // first reaches the registered observer still carries the change.
            ShadowCar.powerManager.setCurrentState(2)
            ShadowCar.powerManager.setCurrentState(1) // the car powers off
            !LocalPlayer.isPlaying()
        })
        // A power-off only pauses: no kill callback has fired at this point.
        assertTrue(kills.isEmpty())

        assertTrue(until {
            ShadowCar.modelManager.setModel(0)
            ShadowCar.modelManager.setModel(1) // the car leaves its driving mode
            kills.isNotEmpty()
        })
        // However many rounds of model changes ran before the wait held, every callback reported
        // true.
        assertEquals(setOf(true), kills.toSet())
    }
}
