/*
 * Adapts an ExoPlayer instance to the IPlayer interface. Control calls such as play, start, pause
 * and stop are forwarded to the player, and several of them also push a PlayStatus to
 * onPlayStatusChange. A listener registered at construction turns ExoPlayer state, playing and
 * error events into the same callbacks. Callers load a source with play(path), then call start(),
 * and call release() at the end.
 */
package com.zentezo.smartlife.lizhicar.player.core

import android.media.MediaPlayer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2

/**
 * ExoPlayer 实现
 */
class ExoPlayerWrapper : IPlayer {
    /**
     * Throws if MainApplication.getContext() is still null, so create this only after the application
     * context is set.
     */
    private val exoPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(MainApplication.getContext()!!).build()
    init {
        // The listener is registered once, here. Callbacks are read on each event, so they can be
        // assigned after construction and still receive every later status change.
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                Logger2.infoSelf(this, "onIsPlayingChanged,isPlaying=$isPlaying")
                // Only the switch to playing is reported here; a paused state is reported by
                // pause() itself.
                if (isPlaying) {
                    onPlayStatusChange?.invoke(PlayStatus.PLAYING)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                Logger2.infoSelf(this, "onPlaybackStateChanged,state=$playbackState")
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        onPlayStatusChange?.invoke(PlayStatus.IDLE)
                    }
                    Player.STATE_BUFFERING -> {
                        onPlayStatusChange?.invoke(PlayStatus.BUFFERING)
                    }
                    // READY can come again after rebuffering or a seek, so PREPARED and
                    // onPreparedListener may fire more than once for the same source.
                    Player.STATE_READY -> {
                        onPlayStatusChange?.invoke(PlayStatus.PREPARED)
                        onPreparedListener?.invoke(null)
                    }
                    Player.STATE_ENDED -> {
                        onCompletionListener?.invoke(null)
                        onPlayStatusChange?.invoke(PlayStatus.COMPLETE)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // The callback has a MediaPlayer-style shape but no MediaPlayer exists here, so
                // null is passed and the ExoPlaybackException type fills both int slots.
                onErrorListener?.invoke(null, error.type, error.type)
                Logger2.warnSelf(this, "onPlayerError $error")
                onPlayStatusChange?.invoke(PlayStatus.ERROR)
            }
        })
    }
    /**
     * A null argument leaves the builder's default for that field, so a caller can set only usage
     * or only content type.
     */
    fun buildAudioAttributes(usage: Int?, contentType: Int?): AudioAttributes {
        return AudioAttributes.Builder().apply {
            usage?.let { setUsage(it) }
            contentType?.let { setContentType(it) }
        }.build()
    }

    /**
     * Read straight from the player in milliseconds and narrowed to Int; assignments are ignored.
     */
    override var currentPosition: Int
        get() = exoPlayer.currentPosition.toInt()
        set(value) {}

    /**
     * Reports -1 while the length is unknown (C.TIME_UNSET), for example before the source has
     * been prepared.
     */
    override var duration: Int
        get() = exoPlayer.duration.let { if (it == C.TIME_UNSET) -1 else it.toInt() }
        set(value) {}

    override var isPlaying: Boolean
        get() = exoPlayer.isPlaying
        set(value) {}

    override var onCompletionListener: ((MediaPlayer?) -> Unit)? = null
    override var onErrorListener: ((MediaPlayer?, Int, Int) -> Unit)? = null
    override var onPreparedListener: ((MediaPlayer?) -> Unit)? = null
    override var onPlayStatusChange: ((PlayStatus) -> Unit)? = null

    override fun pause() {
        exoPlayer.pause()
        Logger2.infoSelf(this@ExoPlayerWrapper, "pause")
        onPlayStatusChange?.invoke(PlayStatus.PAUSE)
    }

    /**
     * Emits PLAY, then loads and prepares the source without starting it. Output begins only when
     * start() is called, or if an earlier start() left playWhenReady set.
     */
    override fun play(path: String) {
        Logger2.infoSelf(this@ExoPlayerWrapper, "play")
        onPlayStatusChange?.invoke(PlayStatus.PLAY)
        exoPlayer.setMediaItem(MediaItem.fromUri(path))
        exoPlayer.prepare()
    }

    /**
     * A release failure is logged and swallowed so the cleanup below still runs. Listener
     * references are dropped, but onPlayStatusChange is kept so it can receive a final IDLE.
     */
    override fun release() {
        Logger2.infoSelf(this@ExoPlayerWrapper, "release")
        try {
            exoPlayer.release()
        } catch (e: Exception) {
            Logger2.errorSelf(this@ExoPlayerWrapper,"release,e=${e.message}")
        }
        onCompletionListener = null
        onErrorListener = null
        onPreparedListener = null
        onPlayStatusChange?.invoke(PlayStatus.IDLE)
    }

    override fun reset() {
        // Passing true also clears the media item and position, so play(path) must be called again
        // before start().
        exoPlayer.stop(true)
        Logger2.infoSelf(this@ExoPlayerWrapper, "reset")
    }

    override fun seekTo(position: Int) {
        exoPlayer.seekTo(position.toLong())
        Logger2.infoSelf(this@ExoPlayerWrapper, "seekTo:$position")
    }

    override fun setAudioAttributes(usage: Int?, contentType: Int?) {
        Logger2.infoSelf(this@ExoPlayerWrapper, "setAudioAttributes:$usage=$usage,contentType=$contentType")
        // Passing true lets ExoPlayer request and abandon audio focus itself, based on these
        // attributes.
        exoPlayer.setAudioAttributes(buildAudioAttributes(usage, contentType), true)
    }

    override fun setSpeed(speed: Float) {
        exoPlayer.setPlaybackSpeed(speed)
        Logger2.infoSelf(this@ExoPlayerWrapper, "setSpeed:$speed")
    }

    override fun setVolume(volume: Float, rightVolume: Float) {
        // ExoPlayer holds a single volume for all channels, so only the first argument is applied.
        exoPlayer.volume = volume
        Logger2.infoSelf(this@ExoPlayerWrapper, "setVolume:$volume")
    }

    override fun start() {
        exoPlayer.play()
        onPlayStatusChange?.invoke(PlayStatus.STARTED)
        Logger2.infoSelf(this@ExoPlayerWrapper, "start")
    }

    override fun stop() {
        exoPlayer.stop()
        Logger2.infoSelf(this@ExoPlayerWrapper, "stop")
        onPlayStatusChange?.invoke(PlayStatus.STOP)
    }
}
