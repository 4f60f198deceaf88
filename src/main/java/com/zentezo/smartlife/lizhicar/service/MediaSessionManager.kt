/*
 * Bridges the app's playback to an Android media session hosted by LiZhiCarMediaService.
 * startMediaService launches the service, and connectBrowser binds a MediaBrowserCompat to it;
 * once onConnected fires, a MediaControllerCompat is built and registered. Outgoing data
 * (metadata, seek, custom actions) goes through the controller's transport controls, while pause
 * and play notices go out as broadcasts on actionIntent and to the widget. Incoming key events
 * arrive as playback-state changes tagged "KeyEvent". They are offered first to the current
 * activity and otherwise to handleMediaKeyUp, which drives the main view model with delayed
 * runnables. Most public calls return early when mediaSessionEnabled is false, and release tears
 * the connection down.
 */
package com.zentezo.smartlife.lizhicar.service

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.manager.PlayRequestManager
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.widget.LxWidgetManager
import com.zentezo.smartlife.lzbk.car.R

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The constructor is private, so the lazily created companion instance is the only way to reach
 * this state.
 */
class MediaSessionManager private constructor() {

    /**
     * Set when the browser connects and reused by release to drop the same subscription.
     */
    private var rootId: String? = null
    private var browser: MediaBrowserCompat? = null
    /**
     * Stays null until onConnected builds it, so every transport call made earlier silently does
     * nothing through the safe calls.
     */
    private var controller: MediaControllerCompat? = null
    /**
     * Replaced by startMediaService and cleared by release; both the controller constructor and
     * the broadcasts depend on it.
     */
    private var context: Context? = MainApplication.getContext()
    /**
     * One intent is reused for every broadcast, so each putExtra overwrites the same key and only
     * the latest state is carried.
     */
    private val actionIntent =
        Intent("com.zentezo.smartlife.lizhicar.ACTION_MEDIA_SESSION")

    /**
     * Written from connection callbacks and read by connectBrowser, so the flag is volatile to
     * keep its latest value visible across threads.
     */
    @Volatile
    private var connected = false
    /**
     * A no-argument Handler binds to the looper of whichever thread first touches this lazy
     * property.
     */
    private val handler by lazy { Handler() }
    /**
     * Read once when the singleton is built, so a channel change later has no effect here.
     */
    private val mediaSessionEnabled = ChannelManager.isNotGeely()

    /**
     * 建立连接的回调
     */
    private val browserCallback = object : MediaBrowserCompat.ConnectionCallback() {
        // Runs after connect succeeds: it subscribes to the root, builds the controller from the
        // session token, registers for callbacks and marks the link as up.
        override fun onConnected() {
            Logger2.info("MediaSessionManager", "mBrowserConnectionCallback,onConnected")
            //断开之后，直接返回，不走回调了，避免controller空以及crash
            if (!browser!!.isConnected) return
            rootId = browser?.getRoot()
            rootId?.let {
                // Unsubscribing first clears any subscription left from an earlier connection to
                // the same root before subscribing again.
                browser?.unsubscribe(it)
                browser?.subscribe(it, subscriptionCallback)
            }
            // Without a context no controller is built, and the flag is not set from here.
            if (context == null) return
            try {
                //用于获取当前的音乐MetaData和播放状态
                controller = context?.let {
                    browser?.sessionToken?.let { token ->
                        MediaControllerCompat(it, token)
                    }
                }
            } catch (ex: RemoteException) {
                ex.printStackTrace()
            }
            // Registration only happens if the controller was built, so a failed construction
            // leaves no callbacks active.
            controller?.registerCallback(controllerCallback)
            connected = true
        }

        override fun onConnectionFailed() {
            Logger2.info("MediaSessionManager", "mBrowserConnectionCallback,onConnectionFailed")
            // Clearing the flag lets a later connectBrowser call try again instead of being
            // ignored.
            connected = false
        }

        override fun onConnectionSuspended() {
            super.onConnectionSuspended()
            connected = false
            Logger2.info("MediaSessionManager", "mBrowserConnectionCallback,onConnectionSuspended")
        }
    }

    /**
     * Results for the root's children are not used; the callback exists because subscribe requires
     * one.
     */
    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {}

    private val controllerCallback = object : MediaControllerCompat.Callback() {

        /**
         * 音乐metaData 改变
         * @param metadata 见[MediaMetadataCompat].关键字
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            Log.d(
                "MediaSessionLog",
                "音乐状态改变 title = ${metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)}"
            )
        }

        /**
         * [PlaybackStateCompat]改变回调
         * @param state 当前状态
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Only states whose extras carry "StateTag" equal to "KeyEvent" are treated as
            // hardware key presses; ordinary state updates fall through untouched.
            val tips = state?.extras?.get("StateTag")
            if (tips != null && tips == "KeyEvent" && mediaSessionEnabled) {
                var notified = false
                try {
                    state?.let {
                        val localMediaKeyCodeState = it.state
                        // These five states are the ones treated as key presses; STATE_NONE passes
                        // this filter but is later ignored by handleMediaKeyUp.
                        if (localMediaKeyCodeState == PlaybackStateCompat.STATE_NONE
                            || localMediaKeyCodeState == PlaybackStateCompat.STATE_PAUSED
                            || localMediaKeyCodeState == PlaybackStateCompat.STATE_BUFFERING
                            || localMediaKeyCodeState == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS
                            || localMediaKeyCodeState == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT
                        ) {
                            MainApplication.mCurrentActivity?.let { currentActivityWeak ->
                                currentActivityWeak.get()?.let { currentActivity ->
                                    if (currentActivity is IMediaSessionListener) {
                                        it.state.let { localMediaKeyCodeState ->
                                            if(localMediaKeyCodeState == PlaybackStateCompat.STATE_NONE
                                                || localMediaKeyCodeState == PlaybackStateCompat.STATE_PAUSED
                                                || localMediaKeyCodeState == PlaybackStateCompat.STATE_BUFFERING
                                                || localMediaKeyCodeState == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS
                                                || localMediaKeyCodeState == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT
                                            ) {
                                                // The activity's return value decides whether it
                                                // consumed the key; true stops the default handling
                                                // below.
                                                notified = currentActivity.onMediaSessionKeyUp(it.state, null)
                                            }
                                        }
                                    }
                                }
                            }
                            // Falls back when there is no live activity, when it is not a
                            // listener, or when it declined the key.
                            if (!notified) {
                                handleMediaKeyUp(it.state, null)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the listener or handler is logged and swallowed, so a
                    // failing key press never reaches the session callback thread.
                    errorSelf("onPlaybackStateChanged,e=${e.message}")
                }
            }
        }
    }

    private fun buildMetadata(metaDataTransfer: MetaDataTransfer?): MediaMetadataCompat {
        // With no cover bitmap supplied, the app logo is decoded as album art.
        val bitmap = metaDataTransfer?.coverBitmap ?: BitmapFactory.decodeResource(
            MainApplication.getContext()?.resources,
            R.mipmap.icon_app_logo
        )
        // Null fields stay null for the string keys, except the media URI and ID, which become
        // empty strings. The art URI prefers coverUrl over avatarUrl and is URL-decoded, and
        // duration defaults to 0.
        return MediaMetadataCompat.Builder()
            .putString(
                MediaMetadataCompat.METADATA_KEY_TITLE, metaDataTransfer?.programName
            )
            .putString(
                "METADATA_KEY_LOGO_TEXT",
                context?.getString(R.string.app_name)
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_URI, metaDataTransfer?.programUrl ?: ""
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID, metaDataTransfer?.voiceId ?: ""
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                Uri.decode(metaDataTransfer?.coverUrl ?: metaDataTransfer?.avatarUrl)
            )
            .putBitmap(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_ARTIST, metaDataTransfer?.anchorName
            )
            .putString(
                MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                metaDataTransfer?.anchorSubTitle
            )
            .putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                metaDataTransfer?.duration ?: 0L
            )
            .build()
    }

    /**
     * 发送播放音频的MetaData
     * @param metaDataTransfer metaData
     * @param playbackState 默认为 [PlaybackStateCompat.STATE_PLAYING]
     */
    fun sendMetadata(
        metaDataTransfer: MetaDataTransfer?,
        playbackState: Int = PlaybackStateCompat.STATE_PLAYING
    ) {
        if (!mediaSessionEnabled) return
        // Metadata and state ride in the extras of a playFromUri call; the URI itself is fixed,
        // and the payload travels under TAG_METADATA and PLAYBACKSTATE.
        val bundle = Bundle()
        bundle.putParcelable("TAG_METADATA", buildMetadata(metaDataTransfer))
        bundle.putInt("PLAYBACKSTATE", playbackState)
        controller?.transportControls?.playFromUri(Uri.parse("android.resource://com.lizhiboke"), bundle)
        // The widget is updated even when no controller exists yet.
        LxWidgetManager.instance.updateProgram(metaDataTransfer)
    }

    fun connectBrowser(context: Context?) {
        if (!mediaSessionEnabled) return
        // A connection that is already up, or one still in progress, makes repeated calls no-ops.
        if (connected) {
            warnSelf("connectMediaBrowser mIsConnect true ignore")
            return
        }
        context?.let {
            // The browser is created once and reused on later connects.
            if (browser == null) {
                browser =
                    MediaBrowserCompat(
                        it,
                        ComponentName(it, LiZhiCarMediaService::class.java),
                        browserCallback,
                        null
                    )
            }
            try {
                Logger2.info("MediaSessionManager", "connectMediaBrowser,connect")
                browser?.connect()
                // The flag is raised as soon as connect is requested, before onConnected. A
                // failure or suspension callback lowers it again.
                connected = true
            } catch (e: Exception) {
                Logger2.error("MediaSessionManager", "connectMediaBrowser connect,e=${e.message}")
                connected = false
            }
        }
    }

    fun startMediaService(context: Context?) {
        if (!mediaSessionEnabled) return
        // Stores the context even when it is null, which disables controller creation and
        // broadcasts afterwards.
        this.context = context
        context?.let {
            // From Android O onward, starting a background service requires
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.startForegroundService(
                    Intent(
                        it,
                        LiZhiCarMediaService::class.java
                    )
                )
                Logger2.info("MediaSessionManager", "createMediaBrowser startForegroundService")
            } else {
                it.startService(Intent(it, LiZhiCarMediaService::class.java))
            }
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        LxWidgetManager.instance.clearContext()
        // Tears down in reverse order of setup: callbacks first, then the subscription, then the
        // connection. The browser and controller references themselves are kept.
        controller?.unregisterCallback(controllerCallback)
        rootId?.let {
            browser?.unsubscribe(it)
        }
        browser?.disconnect()
        connected = false
        context = null
    }

    /**
     * 当[PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS]或[PlaybackStateCompat.STATE_SKIPPING_TO_NEXT]
     * 或 [PlaybackStateCompat.STATE_PAUSED]，表示发生短按安全键控事件需要处理。
     * @param keyCode 当前状态
     */
    fun handleMediaKeyUp(keyCode: Int, intent: Intent?): Boolean {
        Logger2.info("MediaSessionManager", "MediaSessionManager,onMediaSessionKeyUp，keycode=$keyCode")
        // A pause stops playback; buffering requests play and resumes after 200 ms, except on
        // XpP7, which resumes at once. Skips are debounced, and other states such as STATE_NONE
        // are ignored. The result is always true.
        when (keyCode) {
            PlaybackStateCompat.STATE_PAUSED -> {
                MainApplication.mainViewModel?.pausePlay(false)
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                if (!ChannelManager.isXpP7()) {
                    PlayRequestManager.requestPlay()
                    handler.removeCallbacks(resumePlayRunnable)
                    handler.postDelayed(resumePlayRunnable, 200L)
                } else {
                    MainApplication.mainViewModel?.resumePlay()
                }
            }
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> {
                // Removing the pending runnable before reposting collapses rapid presses: three
                // previous presses 300 ms apart give a single switchPre 1000 ms after the last
                // one.
                handler.removeCallbacks(previousRunnable)
                handler.postDelayed(previousRunnable, 1000L)
            }
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
                handler.removeCallbacks(nextRunnable)
                handler.postDelayed(nextRunnable, 1000L)
            }
            else -> {}
        }
        return true
    }

    /**
     * Posted by the buffering branch so the resume happens 200 ms after the play request.
     */
    private val resumePlayRunnable = Runnable {
        resumePlayIfCan()
    }

    private var nextRunnable = Runnable {
        MainApplication.mainViewModel?.switchNext()
    }
    private var previousRunnable = Runnable {
        MainApplication.mainViewModel?.switchPre()
    }

    /**
     * 恢复播放(暂停->播放)
     */
    private fun resumePlayIfCan() {
        Logger2.info("MediaSessionManager", "resumePlayRunnable")
        // While a live room is open, the resume is skipped so the room's own playback is not
        // disturbed.
        if (LiveRoomFragment.isInRoom()) {
            Logger2.info("MediaSessionManager", "resumePlayIfCan getCacheFragment not null")
            return
        }

        // A paused item resumes, otherwise the current item starts.
        if (LocalPlayer.isPaused) {
            MainApplication.mainViewModel?.resumePlay()
        } else {
            MainApplication.mainViewModel?.startPlay()
        }
    }

    fun sendPauseAction() {
        if (!mediaSessionEnabled) return
        // Broadcasts the paused state on the shared action intent and mirrors it to the widget.
        actionIntent.putExtra("TAG_ACTION_MEDIA_SESSION", PlaybackStateCompat.STATE_PAUSED)
        context?.sendBroadcast(actionIntent)
        LxWidgetManager.instance.notifyPlayState(PlaybackStateCompat.STATE_PAUSED)
    }

    fun seekTo(position: Long) {
        if (!mediaSessionEnabled) return
        // The seek is launched on GlobalScope, so it runs on a background dispatcher rather than
        // the calling thread.
        GlobalScope.launch {
            controller?.transportControls?.seekTo(position)
        }
    }

    /**
     * 设置会话栈
     */
    fun setSessionActivity2(clazz: Class<Activity>) {
        Logger2.debug("MediaSessionLog", "setSessionActivity() collectionState = $clazz")
        // The session's own extras bundle is mutated in place; if the controller or its extras are
        // missing, the custom action is sent with a null bundle or not at all.
        val bundle = controller?.extras?.apply {
            putString("ACTION_KEY_SESSION_ACTIVITY_CLASS_NAME", clazz.name)
        }
        controller?.transportControls
            ?.sendCustomAction("MEDIA_SESSION_ACTION_SESSION_ACTIVITY_CHANGE", bundle)
    }

    /**
     * 设置当前的收藏状态
     * @param collectionState  未收藏:0, 已收藏:1
     */
    fun setCollectionState2(collectionState: Long) {
        Logger2.debug("MediaSessionLog", "setCollectionState() collectionState = $collectionState")
        val bundle = controller?.extras?.apply {
            putInt("refreshFlag", 1)
            // Translates the caller's values to the session's: for example 0 becomes 1, 1 becomes
            // 2, and any other value becomes 0.
            putInt("favoriteState", when (collectionState) {
                0L -> 1
                1L -> 2
                else -> 0
            })
        }
        controller?.transportControls
            ?.sendCustomAction("MEDIA_SESSION_ACTION_COLLECT_STATE_CHANGE", bundle)
    }

    fun sendSkipAction() {
        if (!mediaSessionEnabled) return
        // Broadcasts the playing state on the shared intent and mirrors it to the widget.
        actionIntent.putExtra("TAG_ACTION_MEDIA_SESSION", PlaybackStateCompat.STATE_PLAYING)
        context?.sendBroadcast(actionIntent)
        LxWidgetManager.instance.notifyPlayState(PlaybackStateCompat.STATE_PLAYING)
    }

    companion object {

        /**
         * Synchronized lazy creation makes the first access from any thread build exactly one
         * instance.
         */
        val instance: MediaSessionManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSessionManager()
        }
    }
}
