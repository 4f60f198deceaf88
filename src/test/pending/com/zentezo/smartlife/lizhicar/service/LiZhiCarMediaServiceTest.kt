package com.zentezo.smartlife.lizhicar.service

import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaController
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The system's part of a media session: it carries a controller's transport control to the
 * session. Robolectric's media session does not, so this records the command for the test to hand on.
 */
@Implements(MediaController.TransportControls::class)
class SessionRouterShadow {
    companion object {
        val sent = mutableListOf<Pair<Uri, Bundle>>()
    }

    @Implementation
    fun playFromUri(uri: Uri, extras: Bundle) {
        sent.add(uri to extras)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SessionRouterShadow::class])
class LiZhiCarMediaServiceTest {

    /** The metadata the session holds (Robolectric's MediaController does not read it back from the session). */
    private fun published(session: MediaSessionCompat): MediaMetadataCompat {
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mMetadata" }) type = type.superclass
        return type.getDeclaredField("mMetadata").apply { isAccessible = true }.get(impl) as MediaMetadataCompat
    }

    @Test
    fun startsInTheForegroundAndPublishesMetadataAndState() {
        val app = RuntimeEnvironment.getApplication()
        MediaSessionManager.instance.startMediaService(app)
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
        shadowOf(Looper.getMainLooper()).idle()

        MediaSessionManager.instance.sendMetadata(MetaDataTransfer().apply {
            programName = "晚间新闻"
            anchorName = "主播"
            duration = 180_000L
        }, PlaybackStateCompat.STATE_PLAYING)
        shadowOf(Looper.getMainLooper()).idle()
        val (uri, extras) = SessionRouterShadow.sent.single()
        service.MediaCallback().onPlayFromUri(uri, extras)

        val metadata = published(service.mediaSession!!)
        assertEquals("晚间新闻", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals(180_000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        val session = service.mediaSession!!.controller
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.playbackState.state)

        // a pause the app reports reaches the session's state
        MediaSessionManager.instance.sendPauseAction()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.playbackState.state)
    }
}
