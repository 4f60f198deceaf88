package com.zentezo.smartlife.lizhicar.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.player.focus.AndroidAudioFocus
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

/** The platform's media player, which also keeps the playback speed it is given. */
@Implements(MediaPlayer::class)
class SpeedShadowMediaPlayer : ShadowMediaPlayer() {
    @Volatile
    var params = PlaybackParams().setSpeed(1f)

    @Implementation
    fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedShadowMediaPlayer::class])
class LocalPlayerTest {
    private val url = "http://media.test/audio/voice1.mp3"
    private val states = mutableListOf<Int>()
    private var progress: List<Any>? = null

    companion object {
        // LocalPlayer keeps its player for the whole process, so its shadow outlives one test
        var shadow: SpeedShadowMediaPlayer? = null
    }

    @Before
    fun setUp() {
        // the setting that picks the platform player, whose shadow plays here
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        ShadowMediaPlayer.setCreateListener { _, s -> shadow = s as SpeedShadowMediaPlayer }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(180_000, 200))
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

        idle(45_000)
        progress = null
        until { progress != null }
        assertEquals(listOf(25, "00:45", "03:00"), progress)
        assertTrue(states.contains(7))

        LocalPlayer.pause()
        assertEquals(6, states.last())
        assertFalse(LocalPlayer.isPlaying())

        LocalPlayer.seekTo(50)
        until { LocalPlayer.getCurrentPosition() == 90_000 }

        LocalPlayer.start()
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.setSpeed(1.5f)
        until { shadow!!.params.speed == 1.5f }

        states.clear()
        idle(90_000)
        assertEquals(0, states.last())            // completed
        assertFalse(LocalPlayer.isPlaying())
    }

    @Test
    fun focusLossPausesAndRegainResumes() {
        LocalPlayer.play(url)
        idle(300)
        assertTrue(LocalPlayer.isPlaying())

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
        shadow!!.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        assertEquals(1, states.last())
        LocalPlayer.stop()
    }

    @Test
    fun unreachableStreamLeavesThePlayerPaused() {
        val lost = "http://media.test/audio/lost.mp3"
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), IOException("network is unreachable"))
        LocalPlayer.play(lost)
        idle(300)
        assertTrue(LocalPlayer.isPaused)
        assertFalse(LocalPlayer.isPlaying())
        assertFalse(states.contains(4))
    }
}
