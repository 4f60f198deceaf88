/*
 * Chooses which IPlayer implementation to build. A stored PLAYER_NAME setting picks between
 * ExoPlayerWrapper and LiZhiMediaPlayer, and the channel supplies the default when nothing is
 * stored. The setting is read again on every createPlayer() call. Either player gets music audio
 * attributes when the channel asks for them.
 */
package com.zentezo.smartlife.lizhicar.player.core

import com.google.android.exoplayer2.C
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue

/**
 * 播放器工厂类
 * 用于创建 IPlayer 实例
 * 是否使用 ExoPlayer
 */
object PlayerFactory {

    /**
     * Any value other than exactly "MediaPlayer" selects ExoPlayer: "ExoPlayer" gives true,
     * "MediaPlayer" gives false, and any unrecognised name gives true.
     */
    private fun useExoPlayer(): Boolean {
        val playerName = getMmkvValue("PLAYER_NAME", getDefaultPlayerName())
        Logger2.infoSelf(this@PlayerFactory, "playerName:$playerName")
        return if (playerName == "ExoPlayer") {
            true
        } else if (playerName == "MediaPlayer") {
            false
        } else {
            true
        }
    }

    fun createPlayer(): IPlayer {
        return if (useExoPlayer()) {
            Logger2.infoSelf(this@PlayerFactory,"create LiZhiExoPlayer")
            // The channel check runs right after construction, so the attributes are in place
            // before the caller plays anything.
            ExoPlayerWrapper().apply {
                if (ChannelManager.needsMusicAudioAttributes()) {
                    setAudioAttributes(C.USAGE_MEDIA, C.CONTENT_TYPE_MUSIC)
                }
            }
        } else {
            Logger2.infoSelf(this@PlayerFactory,"create LiZhiMediaPlayer")
            LiZhiMediaPlayer().apply {
                if (ChannelManager.needsMusicAudioAttributes()) {
                    setAudioAttributes(C.USAGE_MEDIA, C.CONTENT_TYPE_MUSIC)
                }
            }
        }
    }

    /**
     * Returns one of the two names that useExoPlayer() recognises, so the default always maps to a
     * definite choice.
     */
    fun getDefaultPlayerName(): String {
        return if (isDefaultExoPlayer()) {
            "ExoPlayer"
        } else {
            "MediaPlayer"
        }
    }

    /**
     * 部分渠道默认使用原生 MediaPlayer
     */
    fun isDefaultExoPlayer(): Boolean {
        return when {
            ChannelManager.prefersNativePlayer() -> false
            else -> {
                true
            }
        }
    }

}
