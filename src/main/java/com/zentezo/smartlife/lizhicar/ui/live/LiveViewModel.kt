/*
 * Runs one live audio room: joining and leaving it through the repository, the RTC voice channel
 * and the RTM message channel, keeping it alive with heartbeats, and exposing room, anchor,
 * audience and mic state as LiveData. switchRoom is the entry point: it leaves any joined room,
 * resets flags, then fetches looping config, room info (whose callback calls requestJoinLive),
 * audience and anchors. A successful join starts the heartbeat chain and agoraJoinChannel, whose
 * RTC callbacks and RTM messages feed debounced anchor-list refreshes on mainHandler. Pause,
 * resume and car audio-focus changes all end in muteAll2, and leaveRoom clears mainHandler and
 * sets isLeaveRoom, which recurring tasks check.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lizhicar.bean.live.Anchor
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.live.data.IRtmMessage
import com.zentezo.smartlife.lizhicar.live.data.MessageType1
import com.zentezo.smartlife.lizhicar.live.data.MessageType10
import com.zentezo.smartlife.lizhicar.live.data.MessageType12
import com.zentezo.smartlife.lizhicar.live.data.MessageType13
import com.zentezo.smartlife.lizhicar.live.data.MessageType15
import com.zentezo.smartlife.lizhicar.live.data.MessageType18
import com.zentezo.smartlife.lizhicar.live.data.MessageType6
import com.zentezo.smartlife.lizhicar.live.data.MessageType8
import com.zentezo.smartlife.lizhicar.live.data.MsgContent15
import com.zentezo.smartlife.lizhicar.live.rtc.DoreRtcManager
import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.player.AudioFocusManager
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.player.focus.IAudioFocus
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.ui.main2.LiveButtonStatus
import com.zentezo.smartlife.lizhicar.ui.main2.VoicePlayState
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastViewModel
import com.zentezo.smartlife.lizhicar.utils.SingleEventLiveData
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Besides room control, it implements IMediaSessionListener so media-key presses reach
 * onMediaSessionKeyUp, which schedules pause, resume or leave on mainHandler.
 */
class LiveViewModel : BaseViewModel<LizhiRepository>(), IMediaSessionListener {

    val anchorItemsData = MutableLiveData<List<AnchorItem>>()
    val anchorListData = MutableLiveData<List<Anchor>>()
    val liveJoinFlagData = MutableLiveData<Boolean>()
    val liveInfoData = MutableLiveData<LiveInfo>()
    val micUsersData = MutableLiveData<List<SpeakerState>>()
    val micMuteStateData = SingleEventLiveData<Boolean>()
    /**
     * Seconds between heartbeats; the default of 10 gives a 10000 ms delay in
     * scheduleLiveHeartBeat, and getLoopingConfig may replace it, taking effect on the next
     * scheduled beat.
     */
    var heartBeatIntervalSec = 10
    /**
     * Set by pauseLive and by the one-second focus-loss task; resumeLive does nothing but
     * re-request car focus unless this is true.
     */
    var isPauseLive = false
    /**
     * Written by pauseLive and pauseOrResumeLive from their shouldResume argument; resumeLiveIfCan
     * resumes only when it is true.
     */
    var canAutoPlay = false
    val rtmManager: LiZhiRtmManager by lazy { LiZhiRtmManager.sInstance }
    val rtcManager: DoreRtcManager by lazy { DoreRtcManager.getInstance() }
    /**
     * Zero means no room; leaveRoom skips its server calls for 0, and switchRoom only leaves the
     * previous room when this is non-zero.
     */
    var liveId: Long = 0L
    /**
     * Mirrors the local mic: micSwitchControl sets it to !open, and a granted car focus does not
     * unmute the room while it is true.
     */
    var isMicMuted = false
    val muteStateData = MutableLiveData<Boolean>()

    // control flag
    private var handsUpPending = false
    /**
     * Holds the hands-up countdown started by requestAnchorJoin, so disposeCountDown can stop it
     * when the role change arrives or the room is left.
     */
    private var countDownDisposable: Disposable? = null

    /**
     * Set only after joinLive succeeds and cleared by requestExitLive before its request, so a
     * second join or exit call while one is recorded is ignored.
     */
    @Volatile
    var isJoin = false

    @Volatile
    var isAnchorJoin = false

    @Volatile
    var canResumePlay = true

    /**
     * Checked by the heartbeat, audience refresh and agoraJoinChannel to stop work after
     * leaveRoom; switchRoom resets it to false before starting the new room's requests.
     */
    @Volatile
    var isLeaveRoom = false

    // result and operation
    val leaveRoomResult = SingleEventLiveData<Boolean>()
    val currentAnchor = MutableLiveData<AnchorItem>()
    val mNetworkErrorLiveData = MutableLiveData<Boolean>()
    /**
     * True after an RTC user goes offline and false after one joins, set from the RTC callbacks in
     * agoraJoinChannel.
     */
    val mOfflineLiveData = MutableLiveData<Boolean?>()
    val podCastViewModel by lazy { PodCastViewModel() }
    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val requestFlag = AtomicBoolean(false)
    internal val anchorCache = mutableListOf<Anchor>()
    internal val anchorItems = mutableListOf<AnchorItem>()
    internal val checkedFlag = AtomicBoolean(false)
    val liveAudienceData = MutableLiveData<LiveAudience>()
    private var channelId = ""
    val keepAliveInfoData = SingleEventLiveData<KeepAliveInfo>()
    val liveIdData = SingleEventLiveData<Long>()
    /**
     * Emits only the newest batch of type 15 messages, while msgContents keeps every batch of the
     * room until leaveRoom clears it.
     */
    val msgContentLiveData = SingleEventLiveData<List<MsgContent15>>()
    val msgContents = mutableListOf<MsgContent15>()

    /**
     * These three are shared VoicePlayState singletons, so their values are seen outside this
     * ViewModel and survive switching rooms; getLiveInfo and switchRoom mutate the liveData object
     * in place and reassign it to notify observers.
     */
    val liveButtonStatusData = VoicePlayState.INSTANCE.liveButtonStatus
    val muteAllStateData = VoicePlayState.INSTANCE.muteFlag
    var liveDataState = VoicePlayState.INSTANCE.liveData

    companion object {
        /**
         * Debounce delay for the anchor-list refresh: each trigger removes the pending task and
         * posts it again, so a burst of messages within 500 ms yields one request.
         */
        private const val REFRESH_TOKEN_DELAY = 500L
        /**
         * Media-key commands wait this long, and a repeated key of the same kind restarts the
         * wait, so only the last press within 500 ms runs.
         */
        private const val PLAYER_COMMAND_DELAY = 500L
    }

    /**
     * Reads liveId when it runs, not when posted, so a refresh queued before switchRoom changes
     * the id loads the new room's anchors.
     */
    internal val refreshTokenTask = Runnable {
        requestAnchorList(liveId)
    }

    internal val audienceRefreshTask = Runnable {
        getLiveAudience(liveId.toString())
    }

    /**
     * Posted one second after car focus is denied; a grant within that second removes it, so a
     * brief loss does not mute the room.
     */
    private val focusLossTask = Runnable {
        isPauseLive = true
        muteAll2(true)
    }

    /**
     * On a grant it cancels any pending focus-loss mute and unmutes unless the user muted the mic;
     * on a denial it restarts the one-second focus-loss timer rather than muting at once.
     */
    private fun requestCarAudioFocus() {
        AudioFocusManager.requestFocus {
            Logger2.info("OrvoAudioFocus", "加入频道成功，请求Orvo focus = $it")
            if (it) {
                mainHandler.removeCallbacks(focusLossTask)
                if (isMicMuted) {
                    Logger2.warnSelf(
                        this@LiveViewModel,
                        "mSlience,ignore muteAll(false)"
                    )
                    return@requestFocus
                }
                isPauseLive = false
                muteAll2(false)
                Logger2.infoSelf(this@LiveViewModel, "直播恢复")
            } else {
                Logger2.infoSelf(this@LiveViewModel, "直播暂停")
                mainHandler.removeCallbacks(focusLossTask)
                mainHandler.postDelayed(focusLossTask, 1000)
            }
        }
    }

    private fun setCarFocusChangeListener() {
        // Assigns the single callback slot on AudioFocusManager, so each call replaces the
        // previous listener; PLAY unmutes, while PAUSE, STOP and DOWN_VOLUME all mute through
        // muteAll2.
        AudioFocusManager.audioStatusCallback = {
            Logger2.info("OrvoAudioFocus", "直播间收到Orvo焦点变化 focus=$it")
            when (it) {
                IAudioFocus.AudioStatus.PLAY -> muteAll2(false)
                IAudioFocus.AudioStatus.PAUSE -> muteAll2(true)
                IAudioFocus.AudioStatus.STOP -> muteAll2(true)
                IAudioFocus.AudioStatus.DOWN_VOLUME -> muteAll2(true)
                else -> {}
            }
        }
    }

    private val pauseTask = Runnable {
        pauseLive(false)
    }

    private val resumeTask = Runnable {
        resumeLive(liveId)
    }

    private val pauseOrResumeTask = Runnable {
        pauseOrResumeLive(false)
    }

    /**
     * Publishes the room as the media-session item: program and cover URLs empty, duration 0 and
     * the title prefixed with the live marker, with an optional cover bitmap from
     * updateSessionCover.
     */
    private fun updateMediaSessionMetadata(title: String, bitmap: Bitmap? = null) {
        val transfer = MetaDataTransfer().apply {
            programUrl = ""
            coverUrl = ""
            programName = "直播中：$title"
            duration = 0
            coverBitmap = bitmap
        }

        MediaSessionManager.instance.sendMetadata(transfer)
        MediaSessionManager.instance.setCollectionState2(-1L)

    }

    /**
     * intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first at once and then one per
     * second, so completion and countDownFinished come about 60 seconds after the start.
     */
    private fun startCountDown() {
        Logger2.infoSelf(this, "start time count down")
        countDownDisposable =
            Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    countDownFinished()
                }.subscribe()
    }

    /**
     * Runs when no role change cancelled the countdown: the hands-up button comes back,
     * isAnchorJoin is cleared and a reset event is posted for other screens.
     */
    private fun countDownFinished() {
        Logger2.infoSelf(this@LiveViewModel, "count down finished!")
        liveButtonStatusData.value = LiveButtonStatus.HANDS_UP
        isAnchorJoin = false

        LiveEventBus.get().with("EVENT_RESET_HANDS_UP").postValue("")
    }

    /**
     * 直播保活
     */
    internal fun sendHeartBeat(block: () -> Unit) {
        Logger2.debugSelf(this, "start report heart beat")
        quickLaunch<KeepAliveInfo> {
            onSuccess {
                keepAliveInfoData.value = it
                block()
            }
            onFail {
                block()
            }
            request { mRepository.keepAlive(liveId) }
        }
    }

    /**
     * 获取登录用户ID
     */
    internal fun getCurrentUserId(): Long {
        // An empty stored id maps to 0, which never matches a real uid in dealChannelMessage or
        // the broadcast list.
        return if (LoginManager.userId.isEmpty()) {
            0L
        } else {
            LoginManager.userId.toLong()
        }
    }

    /**
     * 直播间保活逻辑
     */
    private fun scheduleLiveHeartBeat() {
        if(!isJoin){
            Logger2.warnSelf(this, "liveHeartBeatOpt mIsLeave ignore")
            return
        }
        if (isLeaveRoom) {
            Logger2.warnSelf(this, "liveHeartBeatOpt mIsLeaveRoom ignore")
            return
        }
        mainHandler.postDelayed( {
            sendHeartBeat {
                if (!isLeaveRoom) {
                    scheduleLiveHeartBeat()
                }
            }
        }, heartBeatIntervalSec * 1000L )
    }

    private fun releaseMediaSession() {
        MediaSessionManager.instance.sendPauseAction()
    }

    /**
     * 用户准备上麦
     */
    private fun activeMicUpload(liveId: Long = this.liveId) {
        Logger2.infoSelf(this, "activeMicUpload:liveId=$liveId")
        LiveRoomCache.timeMap.remove(liveId)
        quickLaunch<String> {
            onSuccess { }
            onFail { }
            request { mRepository.notifyAnchorJoin(liveId) }
        }
    }


    /**
     * 用户加入声网RTC和声网RTM
     */
    internal fun agoraJoinChannel(broadcast: Boolean, doreUid: Long, appId: String, rtmToken: String) {
        if (isLeaveRoom) {
            Logger2.warnSelf(this, "agoraJoinChannel mIsLeaveRoom return")
            return
        }
        val liveId = this.liveId
        Logger2.infoSelf(
            this, "agoraJoinChannel,broadcast=$broadcast,doreUid=$doreUid," +
                    "appId=$appId,mCurrentUId=${getCurrentUserId()},liveId=${liveId}"
        )
        rtcManager.apply {
            // Role 1 when the user is in the room's broadcast list, otherwise 2;
            // dealChannelMessage switches between the same two values when the user goes on or off
            // the mic.
            setClientRole(if (broadcast) 1 else 2)
            onAppResume()
            joinChannel(appId, liveId.toString(), doreUid)
            withCallbacks {
                setJoinSuccessCallback { }

                setSpeakingStatesCallback { micUsersData.postValue(it) }

                // Both membership callbacks update the offline flag map and restart the 500 ms
                // anchor-list refresh, so several users joining or leaving together cause one
                // reload.
                setUserJoinedCallback {
                    LiveRoomCache.getFlagMap().remove(it)
                    mOfflineLiveData.value = false
                    mainHandler.removeCallbacks(refreshTokenTask)
                    mainHandler.postDelayed(refreshTokenTask, REFRESH_TOKEN_DELAY)
                }

                setUserOfflineCallback {
                    LiveRoomCache.getFlagMap()[it] = true
                    mOfflineLiveData.value = true
                    mainHandler.removeCallbacks(refreshTokenTask)
                    mainHandler.postDelayed(refreshTokenTask, REFRESH_TOKEN_DELAY)
                }

                // Car focus handling is set up only on channels that need it; elsewhere this
                // callback does nothing.
                setAudioFocusCallback {
                    if (ChannelManager.needsCarAudioFocus()) {
                        requestCarAudioFocus()
                        setCarFocusChangeListener()
                    }
                }
            }
        }
        rtmManager.apply {
            login(rtmToken, doreUid)
            configureCallbacks(RtmCallbackRegistrar(this@apply, liveId, this@LiveViewModel))
        }
    }

    /**
     * 刷新声网token
     */
    fun refreshAgoraToken(role: Int, liveId: Long) {
        quickLaunch<AnchorItem> {
            onSuccess { item ->
                val token = item?.token
                if (!token.isNullOrEmpty()) {
                    rtmManager.renewToken(token)
                }
            }
            onFail { }
            request { mRepository.refreshAgoraToken(role, liveId) }
        }
    }

    /**
     * Parses an RTM payload into a typed message; an unparsable payload or an unknown type returns
     * without refreshing, while every other type, including the empty branches, reaches the
     * debounced anchor-list refresh at the end.
     */
    fun dealChannelMessage(msg: String) {
        Logger2.debugSelf(
            this@LiveViewModel, "dealChannelMessage,msg=$msg," +
                    "mCurrentUId=${getCurrentUserId()}"
        )

        val rtmMsg = GsonUtils.fromJsonString(msg, IRtmMessage::class.java) ?: return
        Logger2.infoSelf(this@LiveViewModel, "dealChannelMessage,rtmMsg=$rtmMsg")

        when (rtmMsg) {
            is MessageType1 -> {
                // Messages for another room are dropped before any role change is applied.
                if (rtmMsg.channelId != liveId.toString()) {
                    Logger2.warnSelf(
                        this@LiveViewModel, "dealChannelMessage " +
                                "rtmMsg.channelId=${rtmMsg.channelId},mLiveId=$liveId"
                    )
                    return
                }
                val user = rtmMsg.data?.simpleUser
                // Role 0 counts as audience; roles 2 and 3 are handled below before the audience
                // or on-mic switch.
                val isAudience =
                    user != null && user.userRole == 0
                Logger2.infoSelf(
                    this@LiveViewModel, "dealChannelMessage " +
                            "mCurrentUId=${getCurrentUserId()},user?.hostUid=${user?.lizhiUid},isAudience=$isAudience"
                )
                // Only messages about the current user change this device's role; messages about
                // others only trigger the refresh at the end.
                if (user != null && user.lizhiUid == getCurrentUserId()) {
                    if (rtmMsg.data.needRefreshToken) {
                        refreshAgoraToken(2, liveId)
                    }
                    if (user.userRole == 2) {
                        // 刷新直播间内台前观众列表
                        mainHandler.removeCallbacks(refreshTokenTask)
                        mainHandler.postDelayed(refreshTokenTask, REFRESH_TOKEN_DELAY)
                        disposeCountDown()
                        return
                    }
                    if (user.userRole == 3
                        && handsUpPending
                    ) {
                        mainHandler.removeCallbacks(refreshTokenTask)
                        mainHandler.postDelayed(refreshTokenTask, REFRESH_TOKEN_DELAY)
                        disposeCountDown()
                        return
                    }
                    // Example: a role 0 message for this user moves them off the mic (client role
                    // 2) and clears handsUpPending; any other role, with handsUpPending false,
                    // stops the countdown, notifies the server and moves them on the mic (client
                    // role 1).
                    leaveRoomResult.value = !isAudience
                    if (isAudience) {
                        requestAnchorLeave()
                        rtcManager.setClientRole(2)
                        requestAnchorList(liveId)
                        handsUpPending = false
                    } else {
                        disposeCountDown()
                        activeMicUpload(liveId)
                        rtcManager.setClientRole(1)
                        // Restores the mic to its previous mute state without reporting it to the
                        // server.
                        micSwitchControl(!isMicMuted, false) {
                            requestAnchorList(liveId)
                        }
                        handsUpPending = true
                    }
                }
            }

            is MessageType6 -> {
                getLiveInfo {}
            }

            is MessageType8 -> {
            }

            is MessageType10 -> {
            }

            is MessageType12 -> {
                if (rtmMsg.channelId != liveId.toString()) {
                    return
                }
                Logger2.infoSelf(this@LiveViewModel, "get the msg what mute by manager")
                LiveEventBus.get().with("EVENT_KEY_MUTE_BY_MANAGER").postValue("")
                // A manager mute closes the local mic and reports status 2 through
                // micSwitchControl.
                micSwitchControl(false)
            }

            is MessageType13 -> {
            }

            is MessageType15 -> {
                if (rtmMsg.channelId != liveId.toString()) {
                    Logger2.warnSelf(
                        this@LiveViewModel, "MessageType15 ignore, rtmMsg.channelId=${rtmMsg.channelId}," +
                                "mLiveId=$liveId"
                    )
                    return
                }
                msgContents.addAll(rtmMsg.data)
                msgContentLiveData.value = rtmMsg.data
            }
            is MessageType18 -> {
                //直播间结束
                LiveEventBus.get().with("EVENT_REFRESH_LIVE_LIST").postValue("")
                if (rtmMsg.channelId != liveId.toString()) {
                    return
                }
                LiveEventBus.get().with("EVENT_KEY_CLOSE_ROOM").postValue(rtmMsg.data)
            }
            else -> {
                Logger2.warnSelf(
                    this@LiveViewModel,
                    "dealChannelMessage else ，不刷新"
                )
                return
            }
        }

        mainHandler.removeCallbacks(refreshTokenTask)
        mainHandler.postDelayed(refreshTokenTask, REFRESH_TOKEN_DELAY)
    }

    private fun disposeCountDown() {
        if (countDownDisposable?.isDisposed == false) {
            Logger2.infoSelf(this@LiveViewModel, "dispose count down timer!")
            countDownDisposable?.dispose()
        }
    }

    /**
     * Builds 8 placeholder anchors whose numeric fields are -1 and strings empty, at indexes 0
     * through 7.
     */
    internal fun createPlaceholderAnchors(): List<AnchorItem> {
        return mutableListOf<AnchorItem>().apply {
            var i = 0
            repeat(8) {
                add(i++, AnchorItem(-1, "", "", "", -1, -1, ""))
            }
        }
    }

    /**
     * 获取直播间录播
     */
    fun getLoopingConfig(liveId: Long = this.liveId) {
        Logger2.infoSelf(this, "start get looping config,liveId=$liveId")
        quickLaunch<LiveKeepAliveLoopConfig> {
            onSuccess {
                // Only the heartbeat interval is taken from the config; a null response leaves the
                // current value.
                it?.let { config -> heartBeatIntervalSec = config.keepAliveLoopConfig.refreshInterval }
            }
            onFail { }
            request { mRepository.getLoopingConfig(liveId) }
        }
    }

    /**
     * 获取直播间观众列表
     */
    fun getLiveAudience(channelId: String) {
        Logger2.infoSelf(this, "getLiveAudience，channelId=$channelId")
        if(isLeaveRoom){
            Logger2.warnSelf(this, "getLiveAudience mIsLeaveRoom ignore")
            return
        }
        mainHandler.removeCallbacks(audienceRefreshTask)
        quickLaunch<PageInfo<LiveAudience>> {
            onSuccess {
                if (isLeaveRoom) {
                    return@onSuccess
                }
                // The page's data is kept; an empty page yields null.
                liveAudienceData.value = it?.data
                //15秒更新一次
                mainHandler.postDelayed(audienceRefreshTask, 15 * 1000)
            }
            onFail {
                mainHandler.postDelayed(audienceRefreshTask, 15 * 1000)
            }
            request { mRepository.getLiveAudiences(channelId) }
        }
    }

    /**
     * 加入直播间
     */
    fun requestJoinLive(
        liveId: Long = this.liveId,
        result: (Boolean) -> Unit = {}
    ) {
        // The local player is paused before the join check, so it pauses even when already joined.
        LocalPlayer.pause()
        Logger2.infoSelf(this, "requestJoinLive:liveId=$liveId")
        if (isJoin) {
            Logger2.warnSelf(
                this, "requestJoinLive,mIsJoin is true,ignore")
            return
        }
        quickLaunch<LiveInfo> {
            // After join succeeds the heartbeat starts at once, while RTC and RTM are joined only
            // when both the app id and the RTM token are non-empty; result is then called with
            // false.
            onSuccess { data ->
                isJoin = true
                if(!isLeaveRoom) {
                    scheduleLiveHeartBeat()
                }
                val appId = data?.doreAppId
                val rtmToken = data?.rtmToken
                if (appId.isNullOrEmpty() || rtmToken.isNullOrEmpty()) {
                    Logger2.errorSelf(this@LiveViewModel, "requestJoinLive data is null")
                } else {
                    agoraJoinChannel(
                        data?.broadcast?.contains(getCurrentUserId()) == true,
                        data?.doreUid ?: 0L,
                        appId,
                        rtmToken
                    )
                }
                result(false)
            }
            onFail {
                Logger2.errorSelf(this@LiveViewModel, "requestJoinLive error")
            }
            request { mRepository.joinLive(liveId) }
        }
    }

    /**
     * 上报直播间麦克风状态，静音和取消静音
     */
    fun reportMicState(micStatus: Int, result: (Boolean) -> Unit) {
        Logger2.infoSelf(this, "reportMicState" + micStatus)
        val liveId = this.liveId
        quickLaunch<String> {
            onSuccess {
                result(false)
            }
            onFail {
                result(true)
            }
            request { mRepository.reportMicState(liveId, micStatus) }
        }
    }

    /**
     * 请求自己从上主播列表中加入
     */
    fun requestAnchorJoin(liveId: Long = this.liveId) {
        Logger2.infoSelf(
            this,
            "requestAnchorJoin:liveId=$liveId，mCurrentUId=${getCurrentUserId()}"
        )
        quickLaunch<String> {
            onSuccess {
                // Success is handed to RequestAnchorJoinSuccess, then the 60-second countdown
                // starts, which a role message or leaveRoom must cancel or the button falls back
                // to hands up.
                RequestAnchorJoinSuccess(this@quickLaunch, this@LiveViewModel, liveId)(it)
                startCountDown()
            }
            onFail {
                Logger2.errorSelf(this@LiveViewModel, "requestAnchorJoin error")
            }
            request { mRepository.applyLivePermission(liveId, 0, "") }
        }
    }

    /**
     * 获取直播间基础信息
     */
    fun getLiveInfo(result: (Boolean) -> Unit) {
        val liveId = this.liveId
        Logger2.infoSelf(this, "getLiveInfo:liveId=$liveId")
        quickLaunch<LiveInfo> {
            onSuccess {
                liveInfoData.value = it
                val oldState = liveDataState.value
                oldState?.apply {
                    title = it?.title ?: ""
                    userCount = it?.userCount ?: 0
                    anchorList = it?.anchorList ?: mutableListOf()
                }
                liveDataState.value = oldState
                result(false)
            }
            onFail {
                result(true)
            }
            request { mRepository.getLiveInfo(liveId) }
        }
    }

    /**
     * The request and its result handling live in AnchorListBlock; this only logs and launches it
     * for the given room.
     */
    fun requestAnchorList(liveId: Long = this.liveId) {
        Logger2.infoSelf(this, "requestAnchorList:liveId=$liveId")
        quickLaunch(AnchorListBlock(liveId, this))
    }

    override fun onCleared() {
        super.onCleared()
        // Removes every task posted through this handler, which stops the heartbeat, audience and
        // delayed command loops with the ViewModel.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 媒体键事件处理
     */
    override fun onMediaSessionKeyUp(keyCode: Int, event: Intent?): Boolean {
        Logger2.infoSelf(this, "LiveRoomFragment,handleKeyEvent.keyCode=$keyCode")
        when (keyCode) {
            2, 127 -> {
                Logger2.infoSelf(this, "todo：暂停播放")
                mainHandler.removeCallbacks(pauseTask)
                mainHandler.postDelayed(pauseTask, PLAYER_COMMAND_DELAY)
            }

            126 -> {
                Logger2.infoSelf(this, "todo：继续播放")
                mainHandler.removeCallbacks(resumeTask)
                mainHandler.postDelayed(resumeTask, PLAYER_COMMAND_DELAY)
            }

            6, 85 -> {
                Logger2.infoSelf(this, "todo：暂停或者继续播放")
                mainHandler.removeCallbacks(pauseOrResumeTask)
                mainHandler.postDelayed(pauseOrResumeTask, PLAYER_COMMAND_DELAY)
            }

            1003 -> {
                leaveRoom(result = {})
            }

            else -> {
            }
        }
        return true
    }

    /**
     * 切换房间
     */
    fun switchRoom(liveId: Long) {
        if (this.liveId != 0L && isJoin) {
            leaveRoom(this.liveId)
        }
        isLeaveRoom = false
        this.liveId = liveId
        isMicMuted = false

        Logger2.infoSelf(this, "switchRoom:liveId=$liveId")

        getLoopingConfig(this.liveId)

        getLiveInfo {
            requestJoinLive(result = { liveJoinFlagData.value = it })
        }

        getLiveAudience(this.liveId.toString())

        requestAnchorList(this.liveId)

        currentAnchor.value = null

        isPauseLive = false
        handsUpPending = false
        val oldState = liveDataState.value
        oldState?.apply {
            channelId = liveId.toString()
            anchorList = mutableListOf()
            title=""
            userCount=0
        }
        liveDataState.value = oldState
        isLeaveRoom=false
    }

    /**
     * Leaves the RTC channel, then leaves the RTM channel and logs out of RTM.
     */
    fun releaseRealtimeManagers() {
        rtcManager.apply {
            leaveChannel()
        }
        rtmManager.apply {
            leaveChannel()
            logout()
        }
    }

    /**
     * 离开直播间
     */
    fun leaveRoom(liveId: Long = this.liveId, result: (Boolean) -> Unit = {}) {
        Logger2.infoSelf(this, "leaveCurrentRoom,liveId=$liveId")
        if (liveId == 0L) {
            Logger2.warnSelf(this, "leaveRoom liveId==0,ignore!")
            result(true)
        } else {
            requestAnchorLeave(liveId, result)
            requestExitLive()
        }
        disposeCountDown()
        mainHandler.removeCallbacksAndMessages(null)
        releaseMediaSession()
        msgContents.clear()
        isLeaveRoom = true
    }

    /**
     * 退出直播，上报用户不听了
     */
    fun requestExitLive(result: (Boolean) -> Unit = {}) {
        releaseRealtimeManagers()
        if (!isJoin) {
            Logger2.warnSelf(this, "requestAnchorLeave,mIsJoin == false ignore!")
            result(true)
            return
        }
        isJoin = false
        val liveId = this.liveId
        Logger2.infoSelf(this, "requestExitLive,liveId=$liveId")
        quickLaunch<String> {
            onSuccess {
                result(false)
            }
            onFail {
                result(false)
            }
            request { mRepository.exitLive(liveId) }
        }
    }

    /**
     * 退出并重新进入当前房间
     */
    fun rejoinChannel(doAfter: () -> Unit = {}) {
        // Exit runs first and the join is chained in its callback; doAfter runs only once the join
        // request succeeds.
        requestExitLive { requestJoinLive { doAfter() } }
    }

    /**
     * 上传上麦状态
     */
    fun requestAnchorLeave(liveId: Long = this.liveId, result: (Boolean) -> Unit = {}) {
        Logger2.infoSelf(
            this, "requestAnchorLeave,liveId=$liveId," +
                    "mIsAnchorJoin=$isAnchorJoin"
        )
        if (!isAnchorJoin) {
            Logger2.warnSelf(
                this, "requestAnchorLeave,mIsAnchorJoin" +
                        " == false ignore!"
            )
            result(true)
            return
        }
        isAnchorJoin = false
        isMicMuted = false
        liveButtonStatusData.value = LiveButtonStatus.HANDS_UP
        quickLaunch<String> {
            onSuccess {
                result(false)
                getLiveInfo {}
            }
            onFail {
                result(false)
            }
            request { mRepository.notifyAnchorLeave(liveId) }
        }
    }

    fun updateSessionCover(title: String, url: String?) {
        // Loads a 120x120 cover without disk caching; on success or failure the metadata is
        // published, with or without the bitmap, and returning false lets Glide handle the result
        // as usual.
        Glide.with(MainApplication.getContext()!!)
            .asBitmap()
            .load(url)
            .override(120 ,120)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .listener(object: RequestListener<Bitmap>{
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    updateMediaSessionMetadata(title, null)
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    updateMediaSessionMetadata(title, resource)
                    return false
                }

            })
            .submit()
    }


    /**
     * 控制麦克风静音和非静音
     */

    fun micSwitchControl(
        open: Boolean, shouldReport: Boolean = true,
        result: (Boolean) -> Unit = {}
    ) {
        Logger2.infoSelf(
            this, "micSwitchControl,open=$open" +
                    "，shouldReport=$shouldReport"
        )
        // The local mute follows open directly; opening also republishes the media-session cover.
        // Reporting to the server happens only when shouldReport is true, with 1 for open and 2
        // for muted.
        isMicMuted = !open
        rtcManager.muteLocalStream(!open)
        if (open) {
            val title = liveInfoData.value?.title ?: ""
            updateSessionCover(title, liveInfoData.value?.linkCover)
        }

        if (!shouldReport) {
            return
        }
        reportMicState(if (open) 1 else 2) { result(it) }
    }

    /**
     * Mutes or unmutes through rtcManager.muteAll, reports the mic status, then pauses the media
     * session on mute or republishes the cover on unmute; the shared mute flag is set last and
     * decides what pauseOrResumeLive does.
     */
    fun muteAll2(mute: Boolean) {
        Logger2.infoSelf(this, "muteAll$mute")
        rtcManager.apply {
            muteAll(mute)
        }
        reportMicState(if (mute) 2 else 1) {}
        if (mute) {
            releaseMediaSession()
        } else {
            val title = liveInfoData.value?.title ?: ""
            updateSessionCover(title, liveInfoData.value?.linkCover)
        }
        muteAllStateData.value = mute
    }

    /**
     * A null application context counts as connected. Offline, it either posts the key playback
     * event or sets the network error LiveData, optionally shows a message, and returns false.
     */
    fun checkNetworkAvailable(shouldNotify: Boolean = false, shouldReport: Boolean = false): Boolean {
        val app = MainApplication.getContext()
        if (app != null && !app.isNetworkConnected()) {
            if (!shouldNotify) {
                EventPoster.postKeyPlayBack()
            } else {
                mNetworkErrorLiveData.value = true
            }
            if (shouldReport) {
                this@LiveViewModel.showIfNotNull("网络异常，请稍后重试")
            }
            Logger2.errorSelf(this@LiveViewModel, "checkNetworkAvailable = false")
            return false
        }
        return true
    }

    /**
     * 暂停直播
     */
    fun pauseLive(shouldResume: Boolean = true) {
        // canAutoPlay is recorded even when not joined, so resumeLiveIfCan follows the last pause
        // request.
        canAutoPlay = shouldResume
        if (!isJoin) {
            Logger2.warnSelf(this, "pauseLive,mIsJoin=false,ignore")
            return
        }
        // Every pause sets isPauseLive, so resumeLive can undo it, including a pause from the
        // media pause key (pauseTask passes false). shouldResume only controls canAutoPlay.
        isPauseLive = true
        muteAll2(true)
        releaseMediaSession()
    }

    /**
     * 根据muteAll状态，暂停或恢复直播
     */
    fun pauseOrResumeLive(shouldResume: Boolean = true) {
        canAutoPlay = shouldResume
        Logger2.infoSelf(this, "pauseOrResumeLive,isPauseLive=$isPauseLive")
        // The toggle follows the shared mute flag rather than isPauseLive: muted resumes, anything
        // else, including no value, pauses.
        if (muteAllStateData.value == true) {
            resumeLive(liveId)
        } else {
            pauseLive()
        }
    }

    /**
     * 如果直播可以自动恢复则恢复直播
     */
    fun resumeLiveIfCan() {
        Logger2.infoSelf(this, "resumeLiveIfCan,canAutoPlay=${canAutoPlay}")
        if (!canAutoPlay) {
            return
        }
        resumeLive(liveId)
    }

    /**
     * 恢复直播
     */
    fun resumeLive(liveId: Long = this.liveId) {
        // Without a recorded pause it only re-requests car focus where needed; otherwise it
        // unmutes and either requests car focus, whose grant may unmute again, or resumes the RTC
        // engine.
        Logger2.infoSelf(this, "resumeLive,liveId=$liveId")
        if (!isPauseLive) {
            Logger2.warnSelf(this, "resumeLive,isPauseLive=false,ignore")
            if (ChannelManager.needsCarAudioFocus()) {
                //需要重新请求下audio
                requestCarAudioFocus()
            }
            return
        }
        muteAll2(false)
        if (ChannelManager.needsCarAudioFocus()) {
            //需要重新请求下audio
            requestCarAudioFocus()
        } else {
            rtcManager.onAppResume()
        }
        isPauseLive = false
    }
}
