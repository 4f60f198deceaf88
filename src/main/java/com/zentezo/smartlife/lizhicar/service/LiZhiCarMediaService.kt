/*
 * Runs a foreground media browser service that owns one MediaSessionCompat and mirrors the app's
 * playback state onto it, so outside controllers such as system media UI and hardware keys can see
 * and drive playback. Session callbacks turn controller actions into new PlaybackStateCompat
 * values through updatePlaybackState, which always stamps the shared currentPosition and a fixed
 * action set. A broadcast receiver registered in onCreate lets app code push states onto the
 * session the same way. onCreate must run first to build the session and register the receiver;
 * onStartCommand then repeats the foreground start and, on the first start only, passes the intent
 * to the media button handler and connects the browser.
 */
package com.zentezo.smartlife.lizhicar.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.powermode.CommandHandler
import com.zentezo.smartlife.lizhicar.receiver.MediaSessionReceiver
import com.zentezo.smartlife.lizhicar.receiver.VoiceMixReceiver
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lizhicar.utils.LastProgressStore
import org.webrtc.R

class LiZhiCarMediaService : MediaBrowserServiceCompat() {

    /**
     * Last state published to the session, written by updatePlaybackState or by the receiver
     * listener. It is null until onCreate publishes STATE_NONE, and executeCollection2 reads it.
     */
    var playbackState: PlaybackStateCompat? = null

    /**
     * Within this class only onSeekTo writes it, and every state built afterwards reuses it. After
     * a seek to 30000, each later state reports 30000 until the next seek.
     */
    var currentPosition = 0L

    /**
     * Created in onCreate and set to null in onDestroy. Every use here is a safe call, so commands
     * arriving outside that window change nothing.
     */
    var mediaSession: MediaSessionCompat? = null
        private set

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private val mediaSessionReceiver: MediaSessionReceiver by lazy { MediaSessionReceiver() }

    private val callback = MediaCallback()

    /**
     * Set on the first onStartCommand and never reset here, so later starts skip media button
     * handling and browser connection.
     */
    private var isStarted = false

    // The same actions are offered in every state.
    private fun getAvailableActions2(state: Int): Long{
        // The flags are combined with or() into the single bit mask that setActions expects.
        return PlaybackStateCompat.ACTION_PAUSE
            .or(PlaybackStateCompat.ACTION_PLAY)
            .or(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
            .or(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
            .or(PlaybackStateCompat.ACTION_SEEK_TO)
    }

    /**
     * These playback callbacks play no audio themselves; they only publish a matching state, so
     * what controllers see comes entirely from updatePlaybackState.
     */
    inner class MediaCallback : MediaSessionCompat.Callback() {

        /**
         * Commands that are not matched are logged and otherwise ignored, and cb is never
         * answered.
         */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            Logger2.info("MediaSessionLog", "onCommand() command = $command, extras = $extras")
            when (command) {
                "addFavorite",
                "removeFavorite" -> {
                    // Both favorite commands take the same path, and which one was sent is not
                    // passed on.
                    launchMainActivity()
                    executeCollection2()
                }
                "tryAutoPlay" -> {
                    // When an activity is tracked, playback resumes through the view model, and no
                    // saved metadata is restored.
                    if (MainApplication.mCurrentActivity != null) {
                        Logger2.info("MediaSessionLog", "休眠唤醒继续播放")
                        MainApplication.mainViewModel?.resumePlay()
                        return
                    }
                    // Otherwise the last saved track is republished; a missing record or context
                    // ends the command silently.
                    val info = LastProgressStore.getLastProgressInfo() ?: return
                    val application = MainApplication.getContext() ?: return
                    // The cover loads at 120x120 with no disk cache, and submit() runs the load in
                    // the background. CoverLoadListener publishes the metadata whether the load
                    // succeeds or fails, so the track still appears without art.
                    Glide.with(application)
                        .load(info.coverFile)
                        .override(120, 120)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(CoverLoadListener(info))
                        .submit()

                }
            }
        }

        /**
         * Forwards a favorite request to the tracked activity only if it implements
         * IMediaSessionListener. It passes the current state and an intent tagged with the
         * favorite action type. Any exception is logged and swallowed.
         */
        private fun executeCollection2() {
            Logger2.info("MediaSessionLog", "executeCollection()")
            try {
                val activity = MainApplication.mCurrentActivity
                val activityTmp = activity?.get()
                if (activityTmp != null) {
                    if (activityTmp is IMediaSessionListener) {
                        activityTmp.onMediaSessionKeyUp(
                            playbackState?.state!!,
                            Intent().apply {
                                putExtra(
                                    "LIZHI_ACTION_TYPE",
                                    "COMMAND_EXECUTE_FAVORITE"
                                )
                            }
                        )
                    }
                }
            } catch (e: Exception) {
                Logger2.errorSelf(this@MediaCallback, "executeCollection,e=${e.message}")
            }
        }

        /**
         * The collect-state action replaces the session extras wholesale with the given bundle.
         * The activity-change action swaps the session activity. Any other action is ignored.
         */
        override fun onCustomAction(action: String?, extras: Bundle?) {
            Logger2.debug("MediaSessionLog", "onCustomAction() action = $action, extras = $extras")
            if (action == "MEDIA_SESSION_ACTION_COLLECT_STATE_CHANGE") {
                mediaSession?.setExtras(extras)
            } else if (action == "MEDIA_SESSION_ACTION_SESSION_ACTIVITY_CHANGE") {
                val cls = extras?.getString("ACTION_KEY_SESSION_ACTIVITY_CLASS_NAME")?.let { Class.forName(it) }
                // Request code 1 and FLAG_UPDATE_CURRENT match the PendingIntent built in
                // onCreate, so this updates that intent rather than adding a second one.
                mediaSession?.setSessionActivity(PendingIntent.getActivity(
                    MainApplication.getContext(),
                    1,
                    Intent(MainApplication.getContext(), cls),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }
        }

        /**
         * Routes one Glide result for a given ProgressInfo2 back to applyAutoPlayMetadata.
         * Returning false leaves Glide free to deliver the result to its target as usual.
         */
        inner class CoverLoadListener(private val info: ProgressInfo2) : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                applyAutoPlayMetadata(info, resource?.toBitmap())
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                applyAutoPlayMetadata(info)
                return false
            }
        }

        /**
         * Publishes the saved track with duration 0, adding the cover bitmap only when one loaded.
         * It then sets the state to STATE_NONE and the collection state to 0, so controllers show
         * the track without presenting it as playing.
         */
        fun applyAutoPlayMetadata(progressInfo2: ProgressInfo2, cover: Bitmap? = null) {
            Logger2.info("MediaSessionLog", "COMMAND_TRY_AUTO_PLAY media title = ${progressInfo2.name}")
            val metadataBuilder = MediaMetadataCompat.Builder()
                .apply {
                    putString(
                        "METADATA_KEY_LOGO_TEXT",
                        this@LiZhiCarMediaService.resources.getString(R.string.app_name)
                    )
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, progressInfo2.voiceId)
                    putString(MediaMetadataCompat.METADATA_KEY_TITLE, progressInfo2.name)
                    // Uri.decode undoes percent-encoding in the stored cover path and media URL.
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, Uri.decode(progressInfo2.coverFile))
                    putString(MediaMetadataCompat.METADATA_KEY_ARTIST, progressInfo2.podcastName)
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, Uri.decode(progressInfo2.url))
                    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                    cover?.let { putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it) }
                }
            val metadataCompat = metadataBuilder.build()
            mediaSession?.setMetadata(metadataCompat)
            updatePlaybackState(PlaybackStateCompat.STATE_NONE)
            MediaSessionManager.instance.setCollectionState2(0L)
        }


        /**
         * Opens MainActivity2 only when a context exists and no activity is tracked.
         * FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to start into.
         */
        private fun launchMainActivity() {
            if (MainApplication.getContext() != null
                && MainApplication.mCurrentActivity == null
                && MainApplication.getContext() != null) {
                val mainActivityIntent = Intent(MainApplication.getContext()!!, MainActivity2::class.java)
                mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@LiZhiCarMediaService.startActivity(mainActivityIntent)
            }
        }

        /**
         * Maps the four media keys to the session's own transport controls, which call back into
         * onPause, onPlay and the skip methods. It returns false in every case, and on a vendor
         * channel it does nothing else.
         */
        override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
            if (ChannelManager.isVendorChannel()) return false
            Log.d("MediaSessionLog", "the mediaBtnIntent is$mediaButtonIntent")
            when (mediaButtonIntent.action) {
                Intent.ACTION_MEDIA_BUTTON -> {
                    when (mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)!!.keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                            // Pause is the only key that also sends the voice-mix broadcast, and
                            // it does so before pausing.
                            VoiceMixReceiver.sendVoiceMixBroadcast(this@LiZhiCarMediaService)
                            mediaSession?.controller?.transportControls?.pause()
                        }
                        KeyEvent.KEYCODE_MEDIA_PLAY -> {
                            mediaSession?.controller?.transportControls?.play()
                        }
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                            mediaSession?.controller?.transportControls?.skipToPrevious()
                        }
                        KeyEvent.KEYCODE_MEDIA_NEXT -> {
                            mediaSession?.controller?.transportControls?.skipToNext()
                        }
                    }
                }
            }
            return false
        }

        /**
         * Publishes STATE_BUFFERING rather than STATE_PLAYING. On a vendor channel it first opens
         * the main activity when none is tracked.
         */
        override fun onPlay() {
            Log.d("MediaSessionLog", "state of command is play, mPlaybackState?.state=${playbackState?.state}")
            if (ChannelManager.isVendorChannel()) {
                launchMainActivity()
            }
            updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            Log.d("MediaSessionLog", "state of command is onPlayFromUri")
            // The metadata comes from "TAG_METADATA" and the state from "PLAYBACKSTATE", which
            // defaults to STATE_PLAYING; the uri itself is not read. With null extras, setMetadata
            // gets null and no state is published.
            val metadataCompat = extras?.getParcelable<MediaMetadataCompat>("TAG_METADATA")
            val state = extras?.getInt("PLAYBACKSTATE", PlaybackStateCompat.STATE_PLAYING)
            mediaSession?.setMetadata(metadataCompat)
            state?.let { updatePlaybackState(it) }
        }

        override fun onPause() {
            Log.d("MediaSessionLog", "state of command is pause")
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onSkipToNext() {
            Log.d("MediaSessionLog", "state of command is skipToNext")
            updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT)
        }

        override fun onSkipToPrevious() {
            Log.d("MediaSessionLog", "state of command is skipToPrevious")
            updatePlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS)
        }

        override fun onSeekTo(pos: Long) {
            // The position is stored first so the rebuilt state carries it. A seek always reports
            // STATE_PLAYING, whatever the earlier state was.
            currentPosition = pos
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
        }
    }

    /**
     * Every client gets the same root id.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? =
        BrowserRoot("__ROOT__", null)

    /**
     * The browse tree is always empty.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()//异部加载,防止阻塞.
        result.sendResult(null)
    }

    override fun onCreate() {
        super.onCreate()
        Logger2.info("MediaSessionLog", "LiZhiCarMediaService onCreate()")
        mediaSession = MediaSessionCompat(this, "LiZhiCarMediaService")
        mediaSession?.apply {
            setCallback(callback)
            // These flags route hardware media buttons and transport controls to callback.
            setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            // Starting extras. The collect-state custom action later replaces this whole bundle,
            // so these keys are lost unless the sender includes them.
            setExtras(Bundle().apply {
                putInt("displayId", 0)
                putInt("mediaType", 1000)
            })
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON).apply {
                setClass(this@LiZhiCarMediaService, MediaButtonReceiver::class.java)
            }
            // Media button presses are routed to MediaButtonReceiver, which hands them to this
            // service's onStartCommand.
            setMediaButtonReceiver(PendingIntent.getBroadcast(this@LiZhiCarMediaService, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE))
            isActive = true
            // Publishing the token lets browser clients connect to this session. It has to follow
            // session creation, because the token comes from it.
            setSessionToken(this@LiZhiCarMediaService.mediaSession?.sessionToken)
            setSessionActivity(PendingIntent.getActivity(
                MainApplication.getContext(),
                1,
                Intent(MainApplication.getContext(), MainActivity2::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        // Gives the session a state before any callback arrives.
        updatePlaybackState(PlaybackStateCompat.STATE_NONE)
        // The receiver is not exported, so only this app's own broadcasts reach it. Its listener
        // tags states "Client", while buildPlaybackState uses "KeyEvent", so the extras show which
        // path produced a state.
        mediaSessionReceiver.apply {
            ContextCompat.registerReceiver(this@LiZhiCarMediaService, this,
                IntentFilter("com.zentezo.smartlife.lizhicar.ACTION_MEDIA_SESSION"), ContextCompat.RECEIVER_NOT_EXPORTED)
            setListener { state ->
                playbackState = PlaybackStateCompat.Builder().apply {
                    setState(state, currentPosition, 1f)
                        .setActions(getAvailableActions2(state))
                        .setExtras(Bundle().apply { putString("StateTag", "Client") })
                }.build()
                mediaSession?.setPlaybackState(playbackState)
            }
        }
        // Also repeated on every onStartCommand.
        startForegroundWithChannel()
    }

    /**
     * Overwrites playbackState before publishing, so later reads such as executeCollection2 see
     * the new state.
     */
    private fun updatePlaybackState(state: Int) {
        playbackState = buildPlaybackState(state)
        mediaSession?.setPlaybackState(playbackState)
    }


    /**
     * Example: after onSeekTo(45000), passing STATE_PAUSED gives a paused state at 45000, speed
     * 1f, the five actions, and extras tagged "KeyEvent".
     */
    private fun buildPlaybackState(state: Int): PlaybackStateCompat {
        return PlaybackStateCompat.Builder()
            .setState(state, currentPosition, 1f)
            .setActions(getAvailableActions2(state))
            .setExtras(Bundle().apply {
                putString("StateTag", "KeyEvent")
                putInt("mediaType", 1000)
            })
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing and clearing the session makes later safe calls on it do nothing, before the
        // receiver is unregistered.
        mediaSession?.release()
        mediaSession = null
        unregisterReceiver(mediaSessionReceiver)
    }

    private fun startForegroundWithChannel() {
        // From Android O on, a channel must exist before startForeground, and creating one with an
        // id that already exists just updates it. On older versions the service is never promoted
        // to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(applicationContext)
                .createNotificationChannel(NotificationChannel("40", "LiZhiCarMediaService", NotificationManager.IMPORTANCE_DEFAULT))
            startForeground(2, NotificationCompat.Builder(this, "40").build())
        }
    }

    /**
     * Every start refreshes foreground status and passes the intent to CommandHandler. Only the
     * first start also passes it to MediaButtonReceiver and connects the browser. Both paths
     * return the superclass result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundWithChannel()
        CommandHandler.instance.handleCommand(intent)
        if (isStarted) {
            Logger2.warnSelf(this, "onStartCommand,ignore,mIsStart == true")
            return super.onStartCommand(intent, flags, startId)
        }
        isStarted = true
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        MediaSessionManager.instance.connectBrowser(MainApplication.getContext())
        return super.onStartCommand(intent, flags, startId)
    }
}
