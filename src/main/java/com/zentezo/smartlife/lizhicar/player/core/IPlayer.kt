/*
 * Playback contract modelled on android.media.MediaPlayer: play opens a url and can fail with
 * IOException, the transport methods drive the player, and events come back through lambda
 * properties instead of listener interfaces. Every listener property is nullable, so an
 * implementation can invoke one only when a caller has set it.
 */
package com.zentezo.smartlife.lizhicar.player.core

import android.media.MediaPlayer
import java.io.IOException

/**
 * Listener types take android.media.MediaPlayer, so callbacks receive a player object along with
 * their event.
 */
interface IPlayer {

    /**
     * Callers must handle IOException when the url cannot be opened.
     */
    @Throws(IOException::class)
    fun play(url: String)

    fun start()

    fun stop()

    fun seekTo(time: Int)

    fun pause()

    fun reset()

    fun release()

    fun setVolume(left: Float, right: Float)

    /**
     * Has the same shape as MediaPlayer.OnErrorListener: the player plus two integer codes.
     */
    var onErrorListener: ((MediaPlayer?, Int, Int) -> Unit)?

    var onPreparedListener: ((MediaPlayer?) -> Unit)?

    var onCompletionListener: ((MediaPlayer?) -> Unit)?

    /**
     * Reports PlayStatus changes to a single listener.
     */
    var onPlayStatusChange: ((PlayStatus) -> Unit)?

    /**
     * Playing state, position and duration are set by the caller, and their getters return those
     * values.
     */
    var isPlaying: Boolean

    var currentPosition: Int

    var duration: Int

    fun setSpeed(speedParam: Float)

    fun setAudioAttributes(usage: Int?, contentType: Int?)
}
