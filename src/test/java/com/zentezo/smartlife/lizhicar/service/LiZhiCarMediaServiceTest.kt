package com.zentezo.smartlife.lizhicar.service

import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaSession
import android.os.Looper
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.player.SpeedShadowMediaPlayer
import com.zentezo.smartlife.lizhicar.receiver.CarControlTest
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lzbk.car.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeedShadowMediaPlayer::class, SessionRouter::class])
class LiZhiCarMediaServiceTest {

    /** The metadata the session holds (Robolectric's MediaController does not read it back from the session). */
    private fun published(session: MediaSessionCompat): MediaMetadataCompat {
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
        return type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat
    }

    /** Runs the main looper for the given time; screen frames come every 15 ms of it. */
    private fun idle(millis: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @After
    fun tearDown() {
        SessionRouter.session = null
        LocalPlayer.stop()
    }

    @Test
    fun theServicePublishesMetadataAndStateAndTheCarsControlsReachThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        CarControlTest.connectAndServeMedia()
        // the main screen starts the media service; on this start the user agrees to the privacy terms it asks for
        putMmkvValue("show_privacy_dialog", true)
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        val privacy = activity.supportFragmentManager.findFragmentByTag("PrivacyFragment") as DialogFragment
        privacy.requireView().findViewById<View>(R.id.btnAgree)!!.performClick()
        idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(LiZhiCarMediaService::class.java.name, start.component!!.className)

        // the system's part: create the service, and hand its binder to the browser that binds to it
        val controller = Robolectric.buildService(LiZhiCarMediaService::class.java, start).create()
        val service = controller.get()
        val component = ComponentName(app, LiZhiCarMediaService::class.java)
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind))
        controller.startCommand(0, 1)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        idle()
        SessionRouter.session = service.mediaSession!!.mediaSession as MediaSession
        // the main screen settles (its resume runnables run)
        idle(1000)

        MediaSessionManager.instance.sendMetadata(MetaDataTransfer().apply {
            programName = "晚间新闻"
            anchorName = "主播"
            duration = 180_000L
        }, PlaybackStateCompat.STATE_PLAYING)
        idle()
        val metadata = published(service.mediaSession!!)
        assertEquals("晚间新闻", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals(180_000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        val session = service.mediaSession!!.controller
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.playbackState.state)

        // a pause the app reports reaches the session's state
        MediaSessionManager.instance.sendPauseAction()
        idle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.playbackState.state)

        // the car's media centre: a controller on the session's token
        LocalPlayer.play(CarControlTest.mediaUrl)
        CarControlTest.playsWithin(3000)
        val car = MediaControllerCompat(app, service.sessionToken!!).transportControls
        car.pause()
        idle()
        assertFalse(LocalPlayer.isPlaying())
        car.play()
        CarControlTest.playsWithin(3000)
        car.skipToNext()
        idle()
        assertEquals(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, session.playbackState.state)

        // a media key the system hands to the active session
        SessionRouter.dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE)
        idle()
        assertFalse(LocalPlayer.isPlaying())
    }

    @Test
    fun aMediaKeyWhileTheAppIsNotRunningStartsTheMediaServiceWithIt() {
        val app = RuntimeEnvironment.getApplication()
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName).putExtra(Intent.EXTRA_KEY_EVENT, key))
        idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(LiZhiCarMediaService::class.java.name, start.component!!.className)
        assertEquals(Intent.ACTION_MEDIA_BUTTON, start.action)
    }
}
