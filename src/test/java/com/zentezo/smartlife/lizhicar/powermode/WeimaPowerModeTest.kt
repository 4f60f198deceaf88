/*
 * Checks that, under a channel set for the whole class, a head-unit power-mode setting pauses and
 * blocks the shared player, and that a later service command resumes it. The test first creates,
 * binds and starts the media service, because that service watches the mode. Then it plays a
 * track. powerMode() writes the Settings.System value and announces the change, and its idle runs
 * the handling on the main thread before the next assert.
 */
package com.zentezo.smartlife.lizhicar.powermode

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.service.media.MediaBrowserService
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.service.LiZhiCarMediaService
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * A Weima build: the head unit's power mode (Settings.System HU_POWER_MODE) pauses and blocks
 * playback. The focus choice is made once, so these tests run in a sandbox of their own (the
 * instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.powermode"])
class WeimaPowerModeTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun weimaChannel() {
            // Set before any test so the app's one-time start sees the channel; plainChannel()
            // removes it for later classes.
            System.setProperty("walle.channel", "weima")
        }

        @AfterClass
        @JvmStatic
        fun plainChannel() {
            System.clearProperty("walle.channel")
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The head unit changes its power mode. */
    private fun powerMode(mode: Int) {
        Settings.System.putInt(app.contentResolver, "HU_POWER_MODE", mode)
        // Announced on the setting's own URI so a content observer registered for HU_POWER_MODE is
        // called; writing the value alone is not relied on to notify.
        app.contentResolver.notifyChange(Settings.System.getUriFor("HU_POWER_MODE"), null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun powerModeOnePausesAndBlocksPlaybackUntilTheLastModeCommandResumesIt() {
        // the system starts the media service (its browser binds to it), which watches the power mode
        val service = Robolectric.buildService(LiZhiCarMediaService::class.java).create()
        val component = ComponentName(app, LiZhiCarMediaService::class.java)
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component)
        // Registers the service's binder for this intent and component, so a bindService with the
        // media browser action reaches this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.get().onBind(bind))
        // Start id 1; the later command is delivered with id 2.
        service.startCommand(0, 1)

        val url = "http://media.test/audio/voice3.mp3"
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        // A 600 000 ms length and a 100 ms preparation delay, so the track is prepared and playing
        // within the 200 ms idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 100))
        LocalPlayer.play(url)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(LocalPlayer.isPlaying())

        powerMode(1)
        assertFalse(LocalPlayer.isPlaying())
        // Under mode 1 a direct start is refused as well, not only the running track paused.
        LocalPlayer.start()
        assertFalse(LocalPlayer.isPlaying())

        // the head unit's last-mode service starts the media service again once the mode allows play
        powerMode(0)
        // The command goes straight to the service with a command extra, after mode 0 is written;
        // the idle then runs whatever it posts, and only after that does the player play.
        service.get().onStartCommand(Intent().putExtra("command", "lastMode"), 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(LocalPlayer.isPlaying())
        LocalPlayer.stop()
    }
}
