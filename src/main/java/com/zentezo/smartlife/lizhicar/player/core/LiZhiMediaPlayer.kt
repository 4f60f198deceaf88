/*
 * Wraps one Android MediaPlayer behind IPlayer, logging each call and reporting a PlayStatus
 * through onPlayStatusChange. play sets the source and prepares asynchronously. The prepared
 * callback then reports PREPARED, runs onPreparedListener and starts playback itself, so callers
 * need not call start. MediaPlayer's completion and error events are routed to the public listener
 * properties. MediaPlayer's state rules still apply: a new source needs reset first, and the
 * instance cannot be reused after release.
 */
package com.zentezo.smartlife.lizhicar.player.core

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 基于Android原生封装的Android平台播放器
 */
class LiZhiMediaPlayer : IPlayer {
    /**
     * Although declared lazy, the player is created during construction, because the init block
     * registers listeners on it.
     */
    private val mediaPlayer by lazy { MediaPlayer() }

    init {
        mediaPlayer.setOnCompletionListener(this::onCompletion)
        mediaPlayer.setOnPreparedListener(this::onPrepared)
        mediaPlayer.setOnErrorListener(this::onError)
    }

    /**
     * The setters of isPlaying, currentPosition and duration ignore the value they are given.
     * Reads go straight to MediaPlayer.
     */
    override var isPlaying: Boolean
        get() {
            return mediaPlayer.isPlaying
        }
        set(value) {

        }
    override var currentPosition: Int
        get() = mediaPlayer.currentPosition
        set(value) {}
    override var duration: Int
        get() = mediaPlayer.duration
        set(value) {}

    /**
     * release clears this listener and the error and prepared listeners, but not
     * onPlayStatusChange, so its IDLE report still arrives.
     */
    override var onCompletionListener: ((MediaPlayer?) -> Unit)? = null

    override var onErrorListener: ((MediaPlayer?, Int, Int) -> Unit)? = null

    override var onPlayStatusChange: ((PlayStatus) -> Unit)? = null

    override var onPreparedListener: ((MediaPlayer?) -> Unit)? = null

    override fun pause() {
        infoSelf("pause")
        mediaPlayer.pause()
        onPlayStatusChange?.invoke(PlayStatus.PAUSE)
    }

    @Throws(IOException::class)
    override fun play(path: String) {
        infoSelf("play")
        // This throws if a source is already set and the player has not been reset. In that case
        // BUFFERING is not reported.
        mediaPlayer.setDataSource(path)
        mediaPlayer.prepareAsync()
        onPlayStatusChange?.invoke(PlayStatus.BUFFERING)
    }

    override fun release() {
        infoSelf("release")
        // Release errors are logged and swallowed so that listener cleanup and the IDLE report
        // still happen.
        try {
            mediaPlayer.release()
        } catch (e: Exception) {
            errorSelf("release,e=${e.message}")
        }
        onCompletionListener = null
        onErrorListener = null
        onPreparedListener = null
        onPlayStatusChange?.invoke(PlayStatus.IDLE)
    }

    override fun reset() {
        infoSelf("reset")
        mediaPlayer.reset()
        onPlayStatusChange?.invoke(PlayStatus.IDLE)
    }

    override fun seekTo(position: Int) {
        infoSelf("seekTo:$position")
        mediaPlayer.seekTo(position)
    }

    override fun setAudioAttributes(usage: Int?, contentType: Int?) {
        infoSelf("setAudioAttributes,usage=$usage,contentType=$contentType")
        mediaPlayer.setAudioAttributes(buildAudioAttributes(usage, contentType))
    }

    override fun setSpeed(speed: Float) {
        infoSelf("setSpeed:$speed")
        // 设置播放速度，需要Android6.0及以上方可使用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            warnSelf(
                "setSpeed,ignore," +
                        "Build.VERSION.SDK_INT=${Build.VERSION.SDK_INT}," +
                        "limit support is ${Build.VERSION_CODES.M}"
            )
            return
        }
        // Runs in a GlobalScope coroutine, so this method returns before the speed is applied. Any
        // failure, such as an unprepared player, is only logged.
        GlobalScope.launch {
            try {
                val params = mediaPlayer.playbackParams
                if (params.speed != speed) {
                    params.speed = speed
                    mediaPlayer.playbackParams = params
                    infoSelf("setSpeed,mSpeed=$speed")
                }
            } catch (e: Exception) {
                errorSelf("setSpeed e=${e.message}")
            }
        }
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        infoSelf("setVolume:$leftVolume")
        mediaPlayer.setVolume(leftVolume, rightVolume)
    }

    override fun start() {
        infoSelf("start")
        mediaPlayer.start()
        onPlayStatusChange?.invoke(PlayStatus.STARTED)
    }

    override fun stop() {
        infoSelf("stop")
        mediaPlayer.stop()
        onPlayStatusChange?.invoke(PlayStatus.STOP)
    }

    /**
     * Only non-null arguments are set, so a null usage or contentType keeps the builder's default.
     */
    fun buildAudioAttributes(usage: Int?, contentType: Int?): AudioAttributes {
        return AudioAttributes.Builder().also { builder ->
            usage?.let(builder::setUsage)
            contentType?.let(builder::setContentType)
        }.build()
    }

    private fun onCompletion(player: MediaPlayer) {
        // COMPLETE is reported before onCompletionListener runs, so status observers see the
        // change first.
        onPlayStatusChange?.invoke(PlayStatus.COMPLETE)
        onCompletionListener?.invoke(player)
        infoSelf("onCompletion")
    }

    private fun onPrepared(player: MediaPlayer) {
        infoSelf("onPrepared")
        onPlayStatusChange?.invoke(PlayStatus.PREPARED)
        onPreparedListener?.invoke(player)
        // This calls MediaPlayer directly rather than this class's start(), so no STARTED status
        // is reported after PREPARED.
        mediaPlayer.start()
    }

    private fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        infoSelf("onError,what$=$what,extra=$extra")
        onPlayStatusChange?.invoke(PlayStatus.ERROR)
        onErrorListener?.invoke(player, what, extra)
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }
}
