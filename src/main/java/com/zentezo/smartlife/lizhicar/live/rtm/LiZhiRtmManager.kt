/*
 * Wraps an Agora RTM client and a single RTM channel as a process-wide singleton that initialises
 * the client, logs in and out, renews tokens, and joins and leaves a channel. Events from the SDK
 * arrive at two listener objects. Most of them are posted to the main thread before being
 * forwarded to the lambdas held in one shared Callbacks instance. The expected order is init, then
 * configureCallbacks, login and joinChannel, and finally leaveChannel, logout and destroy. Each
 * operation uses safe calls on rtmClient, so calls made before a successful init or after destroy
 * do nothing.
 */
package com.zentezo.smartlife.lizhicar.live.rtm

import android.content.Context
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.mmkv
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LiZhiRtmManager private constructor() {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers share one instance.
         */
        val sInstance: LiZhiRtmManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LiZhiRtmManager() }
    }

    /**
     * Runs the block on the Android main dispatcher in GlobalScope, so it is not cancelled with
     * any screen. The callbacks field is read only when the block runs, so an event that arrives
     * just before clearCallbacks is dropped.
     */
    private fun launchOnMainThread(execute: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            execute()
        }
    }

    private var rtmClient: RtmClient? = null
    private var rtmChannel: RtmChannel? = null
    private var loggedIn = false

    /**
     * Set once by configureCallbacks and reset by clearCallbacks or leaveChannel. When it is null,
     * every listener below drops its event silently.
     */
    private var callbacks: Callbacks? = null

    /**
     * Holds the consumer's lambdas. They can only be assigned through the registration functions
     * below, which are called inside the configureCallbacks block. Each function stores its lambda
     * and replaces any earlier one for the same event.
     */
    inner class Callbacks {
        // ---of [RtmClientListener] begin---
        var onConnectionStateChanged: ((state: Int, reason: Int) -> Unit)? = null
            private set
        var onPeerMessage: ((rtmMessage: RtmMessage, peerId: String) -> Unit)? = null
            private set
        var onPeersOnlineStatusChanged: ((peersOnlineStatusMap: MutableMap<String, Int>) -> Unit)? = null
            private set
        var onTokenExpired: (() -> Unit)? = null
            private set
        // ---of [RtmClientListener] end---

        // ---of [login] begin---
        var onLoginSuccess: (() -> Unit)? = null
            private set
        var onLoginFailure: ((errorCode: Int, errorDescription: String) -> Unit)? = null
            private set
        // ---of [login] end---

        // ---of [RtmChannelListener] begin---
        var onChannelMessage: ((rtmMessage: RtmMessage, member: RtmChannelMember) -> Unit)? = null
            private set
        var onAttributesUpdated: ((attributeList: MutableList<RtmChannelAttribute>) -> Unit)? = null
            private set
        var onMemberCountUpdated: ((count: Int) -> Unit)? = null
            private set
        var onMemberJoined: ((member: RtmChannelMember) -> Unit)? = null
            private set
        var onMemberLeft: ((member: RtmChannelMember) -> Unit)? = null
            private set
        // ---of [RtmChannelListener] end---

        fun onChannelMessage(callback: (rtmMessage: RtmMessage, member: RtmChannelMember) -> Unit) {
            onChannelMessage = callback
        }

        fun onLoginFailure(callback: (errorCode: Int, errorDescription: String) -> Unit) {
            onLoginFailure = callback
        }

        fun onLoginSuccess(callback: () -> Unit) {
            onLoginSuccess = callback
        }

        fun onMemberJoined(callback: (member: RtmChannelMember) -> Unit) {
            onMemberJoined = callback
        }

        fun onMemberLeft(callback: (member: RtmChannelMember) -> Unit) {
            onMemberLeft = callback
        }

        fun onPeerMessage(callback: (rtmMessage: RtmMessage, peerId: String) -> Unit) {
            onPeerMessage = callback
        }

        fun onTokenExpired(callback: () -> Unit) {
            onTokenExpired = callback
        }
    }

    /**
     * Receives client-level SDK events, logs them and forwards them to callbacks. The image, file
     * and media-progress events are accepted and ignored.
     */
    private val clientListener = object : RtmClientListener {
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            Logger2.infoSelf(
                this,
                "RTM connection state changed to " + "state:" + state + " reason is :" + reason
            )
            launchOnMainThread {
                callbacks?.onConnectionStateChanged?.invoke(state, reason)
            }
        }

        override fun onMessageReceived(message: RtmMessage, peerId: String) {
            Logger2.infoSelf(
                this,
                "onMessageReceived " + "the msg is:" + message.text + " from peer:" + peerId
            )
            launchOnMainThread {
                callbacks?.onPeerMessage?.invoke(message, peerId)
            }
        }

        // Unlike the other events, this one is forwarded on the SDK's own calling thread without
        // switching to the main thread, so the handler must not touch UI directly.
        override fun onTokenExpired() {
            Logger2.warnSelf(
                this,
                "The token has over 24 hours ,please check and refresh"
            )
            callbacks?.onTokenExpired?.invoke()
        }

        override fun onPeersOnlineStatusChanged(peerStatus: MutableMap<String, Int>) {
            Logger2.infoSelf(
                this,
                "The peers Online status has changed," + "the info is:" + peerStatus
            )
            launchOnMainThread {
                callbacks?.onPeersOnlineStatusChanged?.invoke(peerStatus)
            }
        }

        override fun onImageMessageReceivedFromPeer(p0: RtmImageMessage?, p1: String?) {

        }

        override fun onFileMessageReceivedFromPeer(p0: RtmFileMessage?, p1: String?) {
        }

        override fun onMediaUploadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
        }

        override fun onMediaDownloadingProgress(p0: RtmMediaOperationProgress?, p1: Long) {
        }
    }

    /**
     * Receives events for the channel joined in joinChannel. Member, message and count events are
     * posted to the main thread, while attribute updates are forwarded on the calling thread.
     */
    private val channelListener = object : RtmChannelListener {
        override fun onAttributesUpdated(list: MutableList<RtmChannelAttribute>) {
            callbacks?.onAttributesUpdated?.invoke(list)
        }

        override fun onMemberJoined(member: RtmChannelMember) {
            launchOnMainThread {
                callbacks?.onMemberJoined?.invoke(member)
            }

        }

        override fun onMemberLeft(member: RtmChannelMember) {
            launchOnMainThread {
                callbacks?.onMemberLeft?.invoke(member)
            }
        }

        override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) {
            Logger2.infoSelf(this, "ChannelMessage Received" + message.text)
            launchOnMainThread {
                callbacks?.onChannelMessage?.invoke(message, fromMember)
            }
        }

        override fun onMemberCountUpdated(memberCount: Int) {
            launchOnMainThread {
                callbacks?.onMemberCountUpdated?.invoke(memberCount)
            }
        }

        override fun onImageMessageReceived(p0: RtmImageMessage?, p1: RtmChannelMember?) {

        }

        override fun onFileMessageReceived(p0: RtmFileMessage?, p1: RtmChannelMember?) {

        }

    }

    /**
     * The app id is read from MMKV, with an empty string as the default when the key is missing.
     * If createInstance throws, the error is only logged, and rtmClient keeps its previous value,
     * which is null on a first call.
     */
    fun init(context: Context) {
        try {
            Logger2.infoSelf(this, "RTM SDK start init")
            rtmClient = RtmClient.createInstance(
                context,
                mmkv().getString("MMKVKEY_AGORA_APP_ID", ""),
                clientListener
            )
        } catch (e: Exception) {
            Logger2.errorSelf(this, "RTM SDK init failed " + e.toString())
        }
    }

    /**
     * Only the first configuration takes effect. For example, if configureCallbacks sets
     * onLoginSuccess to A and a later call sets it to B, A stays active until clearCallbacks runs,
     * and B's block is never executed.
     */
    fun configureCallbacks(callBack: Callbacks.() -> Unit) {
        if (callbacks == null) {
            val configuration = Callbacks()
            configuration.callBack()
            callbacks = configuration
        }
    }

    fun clearCallbacks() {
        callbacks = null
    }

    /**
     * The numeric uid is sent as its decimal string as the RTM user id. The result callbacks run
     * on the SDK's thread and invoke onLoginSuccess or onLoginFailure without switching to the
     * main thread.
     */
    fun login(token: String, uid: Long) {
        rtmClient?.login(
            token, uid.toString(),
            object : ResultCallback<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    Logger2.infoSelf(this, "Login rtm client success")
                    loggedIn = true
                    callbacks?.onLoginSuccess?.invoke()
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Logger2.infoSelf(
                        this,
                        "Login rtm client failed " + "the errorInfo is:" + errorInfo
                    )
                    loggedIn = false
                    callbacks?.onLoginFailure?.invoke(errorInfo.errorCode, errorInfo.errorDescription)
                }
            }
        )
    }

    /**
     * loggedIn is cleared only when logout succeeds. A failed logout is just logged and the flag
     * is left unchanged.
     */
    fun logout() {
        rtmClient?.logout(object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                Logger2.infoSelf(this, "Logout rtm client success")
                loggedIn = false
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                Logger2.infoSelf(
                    this,
                    "Logout rtm client failed " + "the errorInfo is:" + errorInfo
                )
            }
        })
    }

    /**
     * The outcome is only logged by RefreshTokenCallback and is not reported to any callback.
     */
    fun renewToken(token: String?) {
        Logger2.infoSelf(this@LiZhiRtmManager, "Refresh rtm token")
        rtmClient?.renewToken(token, RefreshTokenCallback())
    }

    class RefreshTokenCallback : ResultCallback<Void?> {
        override fun onSuccess(aVoid: Void?) {
            Logger2.infoSelf(this@RefreshTokenCallback, "Refresh rtm token successfully")
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger2.infoSelf(
                this@RefreshTokenCallback,
                "Refresh rtm token  failed " + "the errorInfo is:" + errorInfo
            )
        }
    }

    /**
     * If rtmClient is null, the safe call leaves rtmChannel null, and the null check below logs
     * the error instead of joining. A successful or failed join is only logged by
     * JoinChannelCallback.
     */
    fun joinChannel(channelId: String) {
        Logger2.infoSelf(this@LiZhiRtmManager, "rtmChannel " + rtmChannel)
        try {
            rtmChannel = rtmClient?.createChannel(channelId, channelListener)
        } catch (e: RuntimeException) {
            Logger2.errorSelf(this@LiZhiRtmManager, "Failed to create channel")
        }
        if (rtmChannel == null) {
            Logger2.errorSelf(this@LiZhiRtmManager, "Failed to create channel")
        } else {
            rtmChannel?.join(JoinChannelCallback(channelId))
        }
    }

    /**
     * Clears callbacks first, so events still in flight from this channel, and later client events
     * such as a new login result, go unhandled until configureCallbacks runs again. The channel is
     * left without a result callback, then released and dropped, so a later joinChannel starts
     * with a fresh channel.
     */
    fun leaveChannel() {
        clearCallbacks()
        rtmChannel?.apply {
            leave(null)
            release()
        }
        rtmChannel = null
    }

    /**
     * Releases the client but does not reset loggedIn. After this call, every operation is a no-op
     * until init creates a new client.
     */
    fun destroy() {
        Logger2.infoSelf(this@LiZhiRtmManager, "destroy rtm engine")
        rtmClient?.release()
        rtmClient = null
    }

    /**
     * Keeps the channel id only so that the log line can name the channel.
     */
    class JoinChannelCallback(private val channelId: String) : ResultCallback<Void?> {
        override fun onSuccess(aVoid: Void?) {
            Logger2.infoSelf(
                this@JoinChannelCallback,
                "Join channel success,channel name is" + channelId
            )
        }

        override fun onFailure(errorInfo: ErrorInfo) {
            Logger2.infoSelf(this@JoinChannelCallback, "Join channel failed " + "the errorInfo is:" + errorInfo)
        }
    }

}
