/*
 * Shadows the platform's transport controls in Robolectric so that a controller's calls reach a
 * real session callback. Each override first lets the base shadow record the call. Then route()
 * looks up the session's callback stub by reflection and invokes the method of the same name,
 * padded with three leading caller fields. Nothing is routed while session is null, so tests that
 * never set it only get the base shadow's record.
 */
package com.zentezo.smartlife.lizhicar.service

import android.content.Intent
import android.media.session.MediaController
import android.media.session.MediaSession
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTransportControls

/**
 * The system's part of a media session: it carries a controller's transport controls, and the media keys it
 * dispatches, to the session's callback. Robolectric's media session only records them; this hands them on to
 * [session] (the app's one session, set by the test) through the session's own binder stub.
 */
@Implements(MediaController.TransportControls::class)
class SessionRouter : ShadowTransportControls() {
    companion object {
        /**
         * Set by a test to the one session that controls should reach; tests reset it to null when
         * they finish.
         */
        var session: MediaSession? = null

        private fun route(method: String, vararg args: Any?) {
            val target = session ?: return
            val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(target)
            // The method is chosen by name and parameter count alone: the given arguments plus the
            // three caller fields passed in front of them below.
            val call = stub.javaClass.methods.first { it.name == method && it.parameterCount == args.size + 3 }
            call.invoke(stub, "com.android.car.media", 1, 1000, *args)
        }

        /** A media key pressed in the car, handed to the active session as the system does. */
        fun dispatchMediaKey(keyCode: Int) {
            val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            // The intent carries only a key-down event; the 0 and the null ResultReceiver fill the
            // stub method's remaining parameters.
            route("onMediaButton", intent, 0, null as ResultReceiver?)
        }
    }

    @Implementation
    override fun play() {
        // super runs first, so Robolectric's own record of the call is kept alongside the routing.
        super.play()
        route("onPlay")
    }

    @Implementation
    override fun pause() {
        super.pause()
        route("onPause")
    }

    @Implementation
    override fun skipToNext() {
        super.skipToNext()
        route("onNext")
    }

    @Implementation
    override fun skipToPrevious() {
        super.skipToPrevious()
        route("onPrevious")
    }

    @Implementation
    override fun playFromUri(uri: Uri, extras: Bundle) {
        super.playFromUri(uri, extras)
        // The uri and extras pass through unchanged as the two trailing arguments.
        route("onPlayFromUri", uri, extras)
    }
}
