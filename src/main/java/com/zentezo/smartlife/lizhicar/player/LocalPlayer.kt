/*
 * Wraps one IPlayer created by PlayerFactory as a process-wide singleton and reports its state
 * through two optional callbacks. play(url) gets a player ready, attaches the prepared and status
 * listeners and then loads the url. The prepared listener calls start(), which asks
 * AudioFocusManager for focus before the player really starts and then installs the focus-change
 * handler. A background thread posts progressRunnable to the main looper once a second. The
 * paused, prepared and url flags are shared by every path. Most exceptions are logged and
 * swallowed, and tryBlock drops the player on any failure so that a later start() rebuilds it.
 */
package com.zentezo.smartlife.lizhicar.player

import android.os.Handler
import android.os.Looper
import com.zentezo.smartlife.lizhicar.ext.animateVolume
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.panel.DashBoardManager
import com.zentezo.smartlife.lizhicar.player.core.IPlayer
import com.zentezo.smartlife.lizhicar.player.core.PlayerFactory
import com.zentezo.smartlife.lizhicar.player.core.PlayStatus
import com.zentezo.smartlife.lizhicar.player.focus.IAudioFocus
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import java.util.concurrent.atomic.AtomicBoolean

object LocalPlayer {


    /**
     * Null means the next start() rebuilds playback through play(url), as long as url is not
     * empty; tryBlock sets it to null after any exception.
     */
    @Volatile
    private var player: IPlayer? = null
    /**
     * Invoked on the main thread about once a second while the player reports that it is playing.
     */
    var mProgressCallback: ((progress: Int, url: String, currentDuration: String, endDuration: String) -> Unit)? =
        null
        private set

    // state: 0 completed, 1 error, 2 idle, 3 buffering, 4 playing, 5 prepared, 6 paused, 7 progress
    var mStatusCallback: ((state: Int, url: String) -> Unit)? = null
        private set

    @Volatile
    private var paused = false

    /**
     * Set to true only by the prepared listener and cleared by play() before the new url loads;
     * resumePlay and applyVolume do nothing until it is true.
     */
    @Volatile
    private var prepared = false
    /**
     * Cleared by every startProgressThread call; the progress loop keeps running while it stays
     * false.
     */
    private var progressStopped = false
    /**
     * When true, the next play() releases the reset player, creates a fresh one and clears the
     * flag.
     */
    private var switchPlayer = false
    private var progressThread: Thread? = null
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    var url = ""
        private set
    /**
     * Read once when the object initializes; setSpeed changes only this in-memory value.
     */
    private var speed = getMmkvValue("play_speed", "1.0").toFloat()
    /**
     * compareAndSet lets the 0-to-1 volume fade run on the first prepared event of the process
     * only.
     */
    private val firstPlayFlag = AtomicBoolean(true)

    val isPaused get() = paused

    /**
     * Runs on the main thread. Progress is a whole percent, for example 45000 of 180000 ms gives
     * 25. A zero or unknown (-1) duration yields 0 rather than dividing.
     */
    private var progressRunnable = Runnable {
        try {
            if (player?.isPlaying == true) {
                val currentPosition = getCurrentPosition()
                val duration = getDuration()
                val progress =
                    if (duration <= 0) 0 else (currentPosition * 100.0f / duration).toInt()
                // The url is copied before stop() because stop() empties it, and the completion
                // callback still needs the finished url.
                if (progress >= 100) {
                    handler.post {
                        val completedUrl = url
                        stop()
                        mStatusCallback?.invoke(0, completedUrl)
                        infoSelf("progress =$progress,STATUS_COMPLETE")
                    }
                    return@Runnable
                }
                val currentDuration = TimeUtils.formatMillisAsTime(currentPosition)
                val endDuration = TimeUtils.formatMillisAsTime(duration)
                handler.post {
                    //stage: 直接调用了 mediaSession的seek,更新过于频繁
                    MediaSessionManager.instance.seekTo(currentPosition.toLong())

                    debugSelf(
                        "progress=$progress,currentDuration=$currentDuration,endDuration=$endDuration"
                    )
                    mProgressCallback?.invoke(progress, url, currentDuration, endDuration)
                    mStatusCallback?.invoke(7, url)
                }
            }
        } catch (e: Exception) {
            errorSelf("progressThred,e=${e.message}")
        }
    }

    /**
     * If reset throws, the old player is released and replaced, so play() can carry on with a
     * usable instance.
     */
    private fun resetPlayer() {
        infoSelf("reset")
        try {
            player?.reset()
        } catch (e: Exception) {
            errorSelf("reset,e=${e.message}")
            player?.release()
            player = PlayerFactory.createPlayer()
        }
    }

    /**
     * The paused flag is cleared before the prepared check, so an unprepared player is started
     * later by the prepared listener instead.
     */
    private fun resumePlay() {
        infoSelf("resumePlay")
        paused = false
        tryBlock {
            if (!prepared) {
                warnSelf("resumePlay,mIsPrepare false,return")
                return@tryBlock
            }
            player?.start()
        }
    }

    /**
     * Speed is pushed only to a playing player; otherwise it stays stored until start() calls this
     * after player.start(). A failure reports state 1.
     */
    private fun applySpeed() {
        try {
            val isPlaying = player?.isPlaying ?: false
            if (isPlaying) {
                player?.setSpeed(speed)
            }
        } catch (e: Exception) {
            errorSelf("setSpeed,e=${e.message},speed=$speed")
            handler.post {
                mStatusCallback?.invoke(1, url)
            }
        }
    }

    /**
     * Full volume is 1f and a ducked request uses 0.5f. The call is ignored while paused or
     * unprepared, so a duck during a pause is never applied.
     */
    private fun applyVolume(downVolume: Boolean = false) {

        infoSelf("setVolume,downVolume=$downVolume")
        if (isPaused) {
            warnSelf("setVolume isPause,return")
            return
        }
        if (!prepared) {
            warnSelf("setVolume mIsPrepare false,return")
            return
        }
        try {
            if (downVolume) {
                player?.setVolume(0.5f, 0.5f)
            } else {
                player?.setVolume(1f, 1f)
            }

        } catch (e: Exception) {
            errorSelf("setVolume e=${e.message}")
        }
    }

    /**
     * An alive thread is reused; otherwise a new thread posts progressRunnable to the main
     * handler, sleeping 1000 ms between posts.
     */
    private fun startProgressThread() {
        progressStopped = false
        if (progressThread?.isAlive == true) {
            infoSelf("startProgressThread,return,isAlive=true")
            return
        }
        progressThread = Thread {
            infoSelf("startProgressThread")
            while (!progressStopped) {
                handler.post(progressRunnable)
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                    errorSelf("sleep,e=${e.message}")
                }
            }
            warnSelf("progressThread End")
        }
        progressThread?.start()
    }

    /**
     * On any exception the player reference is dropped without release, so the next start() goes
     * through play(url) again.
     */
    private fun tryBlock(block: () -> Unit) {
        try {
            block()

        } catch (e: Exception) {
            errorSelf("tryBlock，e=${e.message}")
            player = null
        }
    }


    /**
     * Listeners are attached and prepared is cleared before player.play, so the prepared event for
     * this url finds fresh state.
     */
    fun play(url: String) {
        this.url = url
        infoSelf("play start,mPlayingUrl=${url}")
        try {
            if (player == null) {
                player = PlayerFactory.createPlayer()
            } else {
                resetPlayer()
                if (switchPlayer) {
                    infoSelf("mSwitchPlayer true,create new player")
                    switchPlayer = false
                    player?.release()
                    player = PlayerFactory.createPlayer()
                }
            }

            // When paused at prepare time, the listener reports state 6 and waits for an explicit
            // start(); otherwise start() requests focus and plays.
            player?.onPreparedListener = setOnPreparedListener@{
                infoSelf("OnPrepared->start")
                prepared = true
                if (paused) {
                    warnSelf("setOnPreparedListener mIsPause is true,return")
                    mStatusCallback?.invoke(6, this.url)
                    return@setOnPreparedListener
                }
                start()
                if (firstPlayFlag.compareAndSet(true, false)) {
                    infoSelf("play media item first time in whole lifecycle!")
                    player?.animateVolume(0f, 1f)
                }
            }

            prepared = false

            // Maps PlayStatus values onto the numeric states listed on mStatusCallback. BUFFERING
            // and PLAY both report 3, and STOP and IDLE both report 2.
            player?.onPlayStatusChange = setOnPlayStatusChange@{ status ->

                infoSelf("onPlayStatusChange:${status.name}")
                when (status) {
                    PlayStatus.STOP, PlayStatus.IDLE -> {
                        mStatusCallback?.invoke(2, this.url)
                    }

                    PlayStatus.BUFFERING, PlayStatus.PLAY -> {
                        mStatusCallback?.invoke(3, this.url)
                    }

                    PlayStatus.PREPARED -> {
                        mStatusCallback?.invoke(5, this.url)
                    }

                    PlayStatus.STARTED, PlayStatus.PLAYING -> {
                        mStatusCallback?.invoke(4, this.url)
                    }

                    PlayStatus.PAUSE -> {
                        mStatusCallback?.invoke(6, this.url)
                        return@setOnPlayStatusChange
                    }

                    PlayStatus.COMPLETE -> {
                        mStatusCallback?.invoke(0, this.url)
                        return@setOnPlayStatusChange
                    }

                    PlayStatus.ERROR -> {
                        mStatusCallback?.invoke(1, this.url)
                        return@setOnPlayStatusChange
                    }

                    else -> {}
                }
                return@setOnPlayStatusChange
            }
            player?.play(this.url)
            startProgressThread()
            paused = false
            infoSelf("play end")
        } catch (e: Exception) {
            // After a failure the player is reset and paused is set to true, so a later prepared
            // event or volume change does not start playback.
            errorSelf("play,e=${e.message}")
            resetPlayer()
            paused = true
        }
    }


    /**
     * The duration is divided by 100 in integer math before scaling, so the remainder is lost; for
     * example, a duration of 180050 and a progress of 50 give 1800 * 50 = 90000 ms.
     */
    fun seekTo(progress: Int) {
        infoSelf("seekTo:progress=$progress")
        tryBlock {
            val duration = getDuration()
            val p = (duration / 100) * progress
            player?.seekTo(p)
        }
    }

    /**
     * Takes an absolute position in milliseconds and passes it straight to the player.
     */
    fun seekToDuration(duration: Int) {
        infoSelf("seekTo:duration=$duration")
        tryBlock {
            player?.seekTo(duration)
        }
    }

    fun setStatusCallback(callback: ((state: Int, url: String) -> Unit)?) {
        mStatusCallback = callback
    }

    fun setProgressCallback(callback: ((progress: Int, url: String, currentDuration: String, endDuration: String) -> Unit)?) {
        mProgressCallback = callback
    }

    fun setSpeed(value: Float) {
        speed = value
        applySpeed()
    }

    /**
     * If there is no player, play(url) rebuilds it, and its prepared listener calls start again
     * once loading ends.
     */
    fun start() {
        infoSelf("start")
        paused = false
        if (player == null) {
            infoSelf("mMediaPlayer == null ->play,mPlayingUrl=$url")
            if (url.isNotEmpty()) {
                play(url)
            }
        }
        // On refusal, a message is shown and playback is paused. On success, the player starts and
        // a focus handler is installed that maps PLAY to resume at full volume, PAUSE or STOP to
        // pause and DOWN_VOLUME to ducked volume. The stored speed is then applied.
        AudioFocusManager.requestFocus { result ->
            infoSelf("requestFocus,result=${result}")
            if (!result) {
                //请求焦点失败,不进行播放
                showIfNotNull("获取音频焦点失败")
                pause()
                return@requestFocus
            }
            tryBlock {
                AudioFocusManager.audioStatusCallback = null
                player?.start()
                infoSelf("mMediaPlayer start end")
                AudioFocusManager.audioStatusCallback = { audioStatus ->
                    when (audioStatus) {
                        IAudioFocus.AudioStatus.PLAY -> {
                            resumePlay()
                            applyVolume()
                        }

                        IAudioFocus.AudioStatus.PAUSE, IAudioFocus.AudioStatus.STOP -> {
                            pause()
                        }

                        IAudioFocus.AudioStatus.DOWN_VOLUME -> {
                            applyVolume(true)
                        }

                        else -> {}
                    }
                }
                applySpeed()
            }
        }
    }

    /**
     * The url is emptied so that start() cannot re-create playback. The focus callback is removed
     * so that regaining focus does not resume the stopped track.
     */
    fun stop() {
        infoSelf("stop")
        url = ""
        tryBlock {
            player?.stop()
            DashBoardManager.stopMediaPlay()
        }
        AudioFocusManager.audioStatusCallback = null
        paused = true
    }

    /**
     * A negative position is clamped to 0, and an exception also yields 0.
     */
    fun getCurrentPosition(): Int {

        return try {
            val position = player?.currentPosition ?: 0
            if (position < 0) 0 else position
        } catch (e: Exception) {
            warnSelf("getCurrentPosition,e=${e.message}")
            0
        }

    }

    /**
     * Unlike getCurrentPosition, this does not clamp, so a negative duration passes through;
     * progressRunnable treats <= 0 as zero progress.
     */
    fun getDuration(): Int = try {
        player?.duration ?: 0
    } catch (e: Exception) {
        warnSelf("getDuration,e=${e.message}")
        0
    }


    /**
     * Because this goes through tryBlock, an exception also drops the player and returns false.
     */
    fun isPlaying(): Boolean {
        var flag = false
        tryBlock {
            flag = player?.isPlaying ?: false
        }
        return flag
    }


    /**
     * Setting paused first stops a pending prepared event from starting playback. DashBoardManager
     * is told about the pause even when the player is not playing.
     */
    fun pause(canAutoPlay: Boolean = true) {
        paused = true
        infoSelf("pause,canAutoPlay = $canAutoPlay")
        tryBlock {
            DashBoardManager.pauseMediaPlay()
            if (player?.isPlaying == false) {
                warnSelf("mMediaPlayer?.isPlaying == false,return")
                return@tryBlock
            }
            player?.pause()
        }
        //如果不能自动播放,取消音频焦点回调
        if (!canAutoPlay) {
            infoSelf("canAutoPlay false,,mAudioStatusWatcher set to null")
            AudioFocusManager.audioStatusCallback = null
        }
    }


}
