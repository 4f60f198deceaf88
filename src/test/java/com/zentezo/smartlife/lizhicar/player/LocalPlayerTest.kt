/*
 * Plays the app's LocalPlayer against Robolectric's shadow MediaPlayer, using a WAV file from
 * AppServer as the stream, and reads the results through the status and progress callbacks. Each
 * test first resets the process-wide player, pauses screen frames, registers the stream's length
 * and hooks the shadow created for it. The tests then drive play, pause, seek, speed, audio focus,
 * errors and unreachable streams. idle() advances shadow time, while until() polls with real
 * sleeps because the progress ticker is a real thread. Reflection reaches LocalPlayer's player, to
 * clear it, and the focus's AudioManager, to act as the system.
 */
package com.zentezo.smartlife.lizhicar.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.player.focus.AndroidAudioFocus
import com.zentezo.smartlife.lizhicar.service.SessionRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The platform's media player, which also keeps the playback speed it is given. */
@Implements(MediaPlayer::class)
class SpeedShadowMediaPlayer : ShadowMediaPlayer() {
    /**
     * Volatile so that the test thread's polling sees a speed written on another thread.
     */
    @Volatile
    var params = PlaybackParams().setSpeed(1f)

    @Implementation
    fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }
}

/** LocalPlayer and its audio focus live for the whole sandbox: this runs in one of its own (the instrumented package only sets it apart). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedShadowMediaPlayer::class, SessionRouter::class], instrumentedPackages = ["com.zentezo.smartlife.lizhicar.notification"])
class LocalPlayerTest {
    /**
     * Program 2002's file, 5,000 ms long by durationOf, as the 00:05 end in the progress shows.
     */
    private val url = "${AppServer.url}/media/2002.wav"
    private val states = mutableListOf<Int>()
    /**
     * The latest percent, current time and end time. The tests reset it to null before waiting, so
     * only a fresh tick ends the wait.
     */
    private var progress: List<Any>? = null

    companion object {
        // the shadow of the platform player LocalPlayer creates in the test
        var shadow: SpeedShadowMediaPlayer? = null

        /** LocalPlayer keeps one player for the whole process: a test starts, as a new process does, without one. */
        fun freshPlayer() {
            LocalPlayer.stop()
            // Clearing the private player field makes the next play create a new MediaPlayer, so
            // the create listener records its shadow.
            LocalPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.set(LocalPlayer, null)
        }

        /** The host's part of playing: the length of the WAV file the server serves (data size / byte rate). */
        fun durationOf(url: String): Int {
            val head = ByteBuffer.wrap(URL(url).openStream().use { it.readNBytes(44) }).order(ByteOrder.LITTLE_ENDIAN)
            // Offsets 40 and 28 of the canonical header hold the data size and the byte rate. For
            // example, 40,000 bytes at 8,000 bytes/s give 5,000 ms.
            return (head.getInt(40).toLong() * 1000 / head.getInt(28)).toInt()
        }
    }

    @Before
    fun setUp() {
        // the setting that picks the platform player, whose shadow plays here
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        freshPlayer()
        // screen frames paced by the clock, so that the first play's 6 s volume fade does not run it ahead
        ShadowChoreographer.setPaused(true)
        // Keeps the shadow of the player that LocalPlayer creates, so tests can read its speed and
        // fire its error listener.
        ShadowMediaPlayer.setCreateListener { _, s -> shadow = s as SpeedShadowMediaPlayer }
        // The 200 is the shadow's preparation delay in ms, which is why idle(300) gets past
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(durationOf(url), 200))
        LocalPlayer.setStatusCallback { state, _ -> states.add(state) }
        LocalPlayer.setProgressCallback { percent, _, current, end -> progress = listOf(percent, current, end) }
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the condition holds (the progress ticker is a real thread). */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    /** The system's side of audio focus: the listener of the request the app made. */
    private fun focusListener(): AudioManager.OnAudioFocusChangeListener {
        val focus = AudioFocusManager::class.java.getDeclaredField("audioFocus").apply { isAccessible = true }
            .get(AudioFocusManager) as AndroidAudioFocus
        val manager = AndroidAudioFocus::class.java.getDeclaredField("audioManager").apply { isAccessible = true }
            .get(focus) as AudioManager
        return shadowOf(manager).lastAudioFocusRequest.listener
    }

    @Test
    fun playsAUrlPausesSeeksChangesSpeedAndCompletes() {
        LocalPlayer.play(url)
        assertEquals(3, states.last())            // buffering
        idle(300)
        assertTrue(states.containsAll(listOf(5, 4))) // prepared, then playing
        assertTrue(LocalPlayer.isPlaying())

        // Playback starts once the 200 ms preparation ends, so after 1,450 ms of shadow time the
        // position is about 1,250 ms. That is 25 % of 5,000, shown as 00:01 of 00:05.
        idle(1_150)
        progress = null
        until { progress != null }
        assertEquals(listOf(25, "00:01", "00:05"), progress)
        assertTrue(states.contains(7))

        LocalPlayer.pause()
        assertEquals(6, states.last())
        assertFalse(LocalPlayer.isPlaying())

        // seekTo takes a percentage: 50 of 5,000 ms is 2,500.
        LocalPlayer.seekTo(50)
        until { LocalPlayer.getCurrentPosition() == 2_500 }

        LocalPlayer.start()
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.setSpeed(1.5f)
        // until() waits for the new speed to reach the shadow's PlaybackParams.
        until { shadow!!.params.speed == 1.5f }

        states.clear()
        // 5 s of shadow time covers the 2,500 ms left, so playback completes and reports state 0.
        idle(5_000)
        assertEquals(0, states.last())            // completed
        assertFalse(LocalPlayer.isPlaying())
    }

    @Test
    fun theLastHalfPercentIsStillPlayed() {
        val long = "http://media.test/audio/long.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(long), ShadowMediaPlayer.MediaInfo(200_000, 200))
        LocalPlayer.play(long)
        idle(300)
        // 199,000 of 200,000 ms is 99.5 %. The tick below reports 99, and the player is still
        // playing rather than treating the program as finished.
        LocalPlayer.seekToDuration(199_000) // 99.5 %
        until { LocalPlayer.getCurrentPosition() == 199_000 }
        progress = null
        // This waits for either a tick or completion, so completing early fails the assertions
        // instead of timing out.
        until { progress != null || states.contains(0) }
        assertEquals(99, progress?.get(0))
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.stop()
    }

    @Test
    fun focusLossPausesAndRegainResumes() {
        LocalPlayer.play(url)
        idle(300)
        assertTrue(LocalPlayer.isPlaying())

        // A transient loss pauses playback and marks the player as paused, which is what lets the
        // later gain resume it.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(LocalPlayer.isPlaying())
        assertTrue(LocalPlayer.isPaused)

        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.stop()
    }

    @Test
    fun playerErrorIsReported() {
        LocalPlayer.play(url)
        idle(300)
        // A server-died error fired through the created shadow makes LocalPlayer report state 1.
        shadow!!.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        assertEquals(1, states.last())
        LocalPlayer.stop()
    }

    @Test
    fun unreachableStreamLeavesThePlayerPaused() {
        val lost = "http://media.test/audio/lost.mp3"
        // Opening this source throws, so preparation never succeeds: the player stays paused and
        // never reports state 4.
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), IOException("network is unreachable"))
        LocalPlayer.play(lost)
        idle(300)
        assertTrue(LocalPlayer.isPaused)
        assertFalse(LocalPlayer.isPlaying())
        assertFalse(states.contains(4))
    }
}
