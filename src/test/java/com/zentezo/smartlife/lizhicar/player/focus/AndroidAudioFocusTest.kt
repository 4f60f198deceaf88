/*
 * Checks that, with no channel set, LocalPlayer takes audio focus from Android's AudioManager. A
 * permanent loss pauses playback, and start() plays again only when the focus request it makes is
 * granted. The shadow AudioManager plays the other app through the listener of the last focus
 * request, and it also sets the answer to each next request.
 */
package com.zentezo.smartlife.lizhicar.player.focus

import android.media.AudioManager
import android.os.Looper
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The plain Android build (no channel): the player asks Android's AudioManager for focus. The focus
 * choice is made once, so this runs in a sandbox of its own (the instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.player"])
class AndroidAudioFocusTest {
    @Test
    fun aLostFocusPausesAndAStartIsRefusedUntilTheSystemGrantsFocusAgain() {
        val audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))
        val url = "http://media.test/audio/voice5.mp3"
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        // The stream is 600,000 ms long with a 100 ms preparation delay, so 200 ms of looper time
        // gets playback running.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 100))
        LocalPlayer.play(url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(LocalPlayer.isPlaying())

        // another app takes the focus for good, and keeps it
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(LocalPlayer.isPlaying())
        // The next request is refused, so start() leaves the player stopped. Once a request is
        // granted, the same call plays.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        LocalPlayer.start()
        assertFalse(LocalPlayer.isPlaying())

        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        LocalPlayer.start()
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.stop()
    }
}
