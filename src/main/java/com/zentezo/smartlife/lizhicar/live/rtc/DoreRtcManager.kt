/*
 * Wraps one shared RTC engine for joining an audio channel, muting streams and setting the client
 * role, and passes selected engine events back to app code. init creates the engine with
 * mEventHandler attached. The handler reposts speaking-state, user-joined, user-offline,
 * join-success and audio-focus events to the main thread and hands them to the Callbacks object
 * installed by withCallbacks. Every engine call uses a null-safe call, so it does nothing until
 * init has set engine. leaveChannel clears the callbacks before leaving, so the next session needs
 * a fresh withCallbacks block.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

import android.content.Context
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.dorvinia.lizhifm.liveinteractive.IInteractiveEventHandler
import com.dorvinia.lizhifm.liveinteractive.InteractiveUtils
import com.dorvinia.lizhifm.liveinteractive.LiveInteractiveConstant
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DoreRtcManager private constructor() {

    companion object {
        /**
         * Built lazily under a lock, so concurrent first calls to getInstance share one manager.
         */
        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DoreRtcManager()
        }

        fun getInstance() = sInstance
    }

    /**
     * Stays null until init succeeds; while it is null, each method below only logs.
     */
    private var engine: InteractiveUtils? = null

    /**
     * Read inside the posted main-thread block, not when the event arrives, so clearing it in
     * between drops that event.
     */
    private var callbacks: Callbacks? = null

    /**
     * Events with a matching Callbacks getter are forwarded; the others are only logged or
     * ignored.
     */
    private val mEventHandler = object : IInteractiveEventHandler {
        override fun onLIESpeakingStates(states: MutableList<SpeakerState>?) {
            Logger2.verboseSelf(this, "onLIESpeakingStates size${states?.size}")
            launchOnMainThread {
                callbacks?.getSpeakingStatesCallback()?.invoke(states)
            }
        }

        override fun onLIEReceiveSyncInfo(info: ByteArray?) {
            Logger2.infoSelf(this, "onLIEReceiveSyncInfo")
        }

        override fun onLIEUserOffline(uid: Long) {
            Logger2.infoSelf(this, "onUserOffline,the uId is$uid")
            launchOnMainThread {
                callbacks?.getUserOfflineCallback()?.invoke(uid)
            }
        }

        override fun onLIEAudioEffectPlayFinished() {
        }

        override fun onLIEMusicPlayFinished() {
        }

        override fun onLIERemoteAudioQualityOfUid(uid: Long, quality: Int) {
        }

        override fun onLIERejoinChannelSuccess(uid: Long) {
        }

        override fun onLIELocalAudioQuality(quality: Int) {
        }

        override fun onLIEAudioFocusChange(focusChange: Int) {
            Logger2.infoSelf(this, "onLIEAudioFocusChange,the current state is$focusChange")
            launchOnMainThread {
                callbacks?.getAudioFocusCallback()?.invoke(focusChange)
            }
        }

        override fun onLIEPlayerStateChanged(state: LiveInteractiveConstant.PlayerStatus?) {
            Logger2.infoSelf(this, "onLIEPlayerStateChanged,the state is$state")
        }

        override fun onLIEJoinChannelSuccess(uid: Long) {
            Logger2.infoSelf(this, "Join channel successfully,the uId is$uid")
            launchOnMainThread {
                callbacks?.getJoinSuccessCallback()?.invoke(uid)
            }
        }

        override fun onLIEClientRoleChanged(id: Int, role: Int) {
        }

        override fun onLIEUserJoined(uid: Long) {
            Logger2.infoSelf(this, "onUserJoined,the  uId is$uid")
            launchOnMainThread {
                callbacks?.getUserJoinedCallback()?.invoke(uid)
            }
        }

        override fun onLIEError(errorCode: Int) {
            Logger2.errorSelf(this, "onError code is$errorCode")
        }
    }

    /**
     * Holds one optional listener per forwarded event; calling a setter again replaces the earlier
     * listener of that kind.
     */
    inner class Callbacks {
        private var userJoinedCallback: ((Long) -> Unit)? = null

        private var userOfflineCallback: ((Long) -> Unit)? = null

        private var joinSuccessCallback: ((Long) -> Unit)? = null

        private var speakingStatesCallback: ((List<SpeakerState>?) -> Unit)? = null

        private var audioFocusCallback: ((Int) -> Unit)? = null

        fun getUserJoinedCallback(): ((Long) -> Unit)? {
            return userJoinedCallback
        }

        fun getUserOfflineCallback(): ((Long) -> Unit)? {
            return userOfflineCallback
        }

        fun getJoinSuccessCallback(): ((Long) -> Unit)? {
            return joinSuccessCallback
        }

        fun getSpeakingStatesCallback(): ((List<SpeakerState>?) -> Unit)? {
            return speakingStatesCallback
        }

        fun getAudioFocusCallback(): ((Int) -> Unit)? {
            return audioFocusCallback
        }

        fun setUserJoinedCallback(callback: (Long) -> Unit) {
            this.userJoinedCallback = callback
        }

        fun setUserOfflineCallback(callback: (Long) -> Unit) {
            this.userOfflineCallback = callback
        }

        fun setJoinSuccessCallback(callback: (Long) -> Unit) {
            this.joinSuccessCallback = callback
        }

        fun setSpeakingStatesCallback(callback: (List<SpeakerState>?) -> Unit) {
            this.speakingStatesCallback = callback
        }


        fun setAudioFocusCallback(callback: (Int) -> Unit) {
            this.audioFocusCallback = callback
        }

    }

    /**
     * Work posted on GlobalScope is not cancelled by leaveChannel or destroy; when it runs, it
     * just finds callbacks null and does nothing.
     */
    private fun launchOnMainThread(execute: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            execute()
        }
    }

    fun onAppResume() {
        Logger2.infoSelf(this, "appResumeForeground")
        engine?.appResumeForeground()
    }

    /**
     * Neither clears the engine field nor the callbacks, so later calls still reach the same
     * engine object.
     */
    fun destroy() {
        Logger2.infoSelf(this, "destroy rtc engine")
        engine?.destroyEngine()
    }

    fun setClientRole(clientRole: Int) {
        Logger2.infoSelf(this, "Set client role$clientRole")
        engine?.setClientRole(clientRole)
    }

    /**
     * If initEngine or getInstance throws, the error is logged and engine keeps its previous
     * value; setChannelMode(1) then runs only if engine is non-null.
     */
    fun init(context: Context) {
        try {
            Logger2.infoSelf(this, "DoreRTC SDK start init")
            InteractiveUtils.initEngine(context, mEventHandler)
            engine = InteractiveUtils.getInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.errorSelf(this, "NEED TO check rtc sdk init fatal error${Unit}")
        }
        engine?.setChannelMode(1)
    }

    /**
     * A result of 0 is logged as success. Any other value, including null when engine is unset, is
     * logged as failed, and the result is not returned to the caller.
     */
    fun joinChannel(appId: String, channelName: String, userId: Long) {
        Logger2.infoSelf(this, "Join channel:: channelName is $channelName userId is $userId")
        val code = engine?.joinChannel(appId, channelName, userId)
        Logger2.infoSelf(
            this,
            "Join channel:${code} ${
                when (code) {
                    0 -> {
                        "success"
                    }
                    else -> {
                        "failed"
                    }
                }
            }"
        )
    }

    /**
     * Callbacks are cleared first, so events raised while leaving are not delivered.
     */
    fun leaveChannel() {
        Logger2.infoSelf(this, "leave channel")
        clearCallbacks()
        engine?.leaveChannel()
    }

    /**
     * The same flag goes to the local stream and to all remote streams, so true silences both
     * directions.
     */
    fun muteAll(mute: Boolean) {
        Logger2.infoSelf(this, "muteAll,mute $mute")
        engine?.muteLocalAudioStream(mute)
        engine?.muteAllRemoteAudioStream(mute)
    }

    fun muteLocalStream(state: Boolean) {
        Logger2.infoSelf(this, "muteLocalStream,state $state")
        engine?.muteLocalAudioStream(state)
    }

    /**
     * Only the first call installs callbacks; later calls are ignored until clearCallbacks or
     * leaveChannel sets the field back to null. For example, withCallbacks { setUserJoinedCallback
     * { uid -> ... } } applies the block to a fresh Callbacks.
     */
    fun withCallbacks(callback: Callbacks.() -> Unit) {
        if (callbacks == null) {
            callbacks = Callbacks().apply(callback)
        }
    }

    fun clearCallbacks() {
        callbacks = null
    }
}
