/*
 * Routes media-center play, pause, previous and next actions to the key callback given to init, as
 * Android media key codes. init stores the callback and starts MediaCenterAPI asynchronously. When
 * the API reports ready, onApiReady registers one MusicKeyListener and keeps the returned token.
 * requestPlay needs that ready state and reuses the token, so it only has an effect after
 * registration has completed.
 */
package com.zentezo.smartlife.lizhicar.manager

import android.app.Application
import android.view.KeyEvent
import com.ecarx.sdk.mediacenter.MediaCenterAPI
import com.ecarx.sdk.mediacenter.MusicClient
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.ext.Logger2

/**
 * 多媒体控制
 * 通过 MediaCenterAPI 来监听多媒体PLAY、PAUSE、上一首、下一首动作
 */
object GeelyKeyBackManager : IChannelKeyBackManager {

    /**
     * The handle returned by registerMusic stays null until the API reports ready, and it is
     * passed back on every requestPlay.
     */
    private var mediaToken: Any? = null

    // 按键监听
    var keyCallback: ((keyCode: Int) -> Unit)? = null
        /**
         * Only init replaces the callback, while MusicKeyListener reads it on each media action.
         */
        private set

    // API 是否初始化成功
    private var apiReady = false

    private val musicClient by lazy {
        MusicKeyListener()
    }

    // 按键监听
    override fun init(callback: (keyCode: Int) -> Unit) {
        keyCallback = callback
        // Without an application context the callback is still stored, but the API is never
        // initialised, so apiReady stays false and requestPlay is ignored.
        val application = MainApplication.getContext() ?: return
        try {
            // Class.forName throws when the media-center SDK class is absent, and the catch turns
            // that into a logged error instead of a crash.
            Class.forName("com.ecarx.sdk.mediacenter.MusicClient")
            Logger2.infoSelf(this, "MediaCenterAPI,init")
            MediaCenterAPI.get(application).init(application) {
                onApiReady(application, it)
            }
        } catch (e: Exception) {
            Logger2.errorSelf(this, "MusicClient not found,e=${e.message}")
        }
    }

    private fun onApiReady(application: Application, readyState: Boolean) {
        Logger2.infoSelf(this, "onAPIReady:$readyState")
        apiReady = readyState
        // The null check means the client is registered at most once, even if the API reports
        // ready more than once.
        if (apiReady && mediaToken == null) {
            mediaToken = MediaCenterAPI.get(application).registerMusic(application.packageName, musicClient)
            Logger2.infoSelf(this, "registerMusic,token=$mediaToken")
        }
    }


    override fun requestPlay() {
        if (!apiReady) {
            Logger2.warnSelf(this, "requestPlay,onAPIReady==false ignore")
            return
        }
        MainApplication.getContext()?.let {
            MediaCenterAPI.get(it).requestPlay(mediaToken)
            Logger2.infoSelf(this, "requestPlay,token=$mediaToken")
        }
    }

    class MusicKeyListener : MusicClient() {
        override fun onPlay(): Boolean {
            Logger2.infoSelf(this, "onPlay")
            // Each SDK action is turned into a standard KeyEvent media code, so the shared
            // callback handles it like a hardware media key.
            GeelyKeyBackManager.keyCallback?.invoke(KeyEvent.KEYCODE_MEDIA_PLAY)
            return true
        }

        override fun onPause(): Boolean {
            Logger2.infoSelf(this, "onPause")
            GeelyKeyBackManager.keyCallback?.invoke(KeyEvent.KEYCODE_MEDIA_PAUSE)
            return true
        }

        override fun onPrevious(): Boolean {
            Logger2.infoSelf(this, "onPrevious")
            GeelyKeyBackManager.keyCallback?.invoke(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            return false
        }

        override fun onNext(): Boolean {
            Logger2.infoSelf(this, "onNext")
            GeelyKeyBackManager.keyCallback?.invoke(KeyEvent.KEYCODE_MEDIA_NEXT)
            return false
        }
    }
}
