/*
 * Runs playback for the main screen: it keeps a copy of one tag's recommendation list from
 * RecommendCache, an index into it and the current item, then fetches that item's voice detail and
 * plays its media file through LocalPlayer. LocalPlayer's progress and status callbacks feed back
 * into it: progress goes to LiveData, PlayProgressCache and MMKV, completion moves to the next
 * item after one second, and a start event updates DashBoardManager and the media session. Pages,
 * tags and first play are driven by queryRecommendList and loadNextPage, and a saved position is
 * restored through lastPlayingInfo and lastPlayingRestore. initViewModel must run first because it
 * installs the callbacks and starts the delayed jobs. Most state here is written from main-thread
 * callbacks, and LiveData `value` writes require the main thread.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.MetaDataTransfer
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.bean.v2.Recommends
import com.zentezo.smartlife.lizhicar.bean.v2.ReportListenTimeItemVo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoDetail
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.PlayProgressCache
import com.zentezo.smartlife.lizhicar.cache.PlayerStateCache
import com.zentezo.smartlife.lizhicar.cache.PlayingInfoCache
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.manager.PlayRequestManager
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.panel.DashBoardManager
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.reporter.MainEventReporter
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.login.LoginVm
import com.zentezo.smartlife.lizhicar.ui.operate.OperationalVM
import com.zentezo.smartlife.lizhicar.utils.ImageUrlHelper
import com.zentezo.smartlife.lizhicar.utils.SingleEventLiveData
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lzbk.car.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Shared state that most methods read and write: mPlayingList, mPlayingIndex, mCurrentPlayingItem,
 * mCurrentPlayingTag and mCurrentPlayingVoiceId. Calls that change the current item should go
 * through initRecommandStacks, switchNext, switchPre or switchVoiceInPlayingList so that these
 * values stay consistent with each other.
 */
class MainViewModel2 : BaseViewModel<LizhiRepository>() {

    /**
     * Set once by initViewModel and never reset, so later calls to initViewModel do nothing and
     * the player callbacks are registered only once.
     */
    private var isInit = false

    /**
     * The one watcher installed by switchNextTag. handleSwitchTagWatcher removes the previous
     * watcher before it adds a new one, so chained tag switches register only one at a time.
     */
    private var switchTagWatcher: ((success: Boolean) -> Unit)? = null

    /**
     * Set from outside through setMediaSessionFlag. reportMediaSessionState(true) and
     * refreshMediaSession each use it once: they resend mMetaData and then clear it.
     */
    private var mediaSessionPendingStart: Boolean = false

    /**
     * Progress to seek to when the player next becomes ready. It is set by
     * insertLastPlayingVoiceToHotListTop, getLastPlayingVoice, playLastPlayingVoice and
     * checkHistoryDuration, and restorePlayProgress consumes it and clears it.
     */
    var lastPlayingInfo: ProgressInfo2? = null
    private var lastPlayingRestore = false//是否进行过恢复播放历史

    /**
     * Saved when the player reports state 1 and the persisted last progress belongs to the current
     * item's voice. restorePlayProgress seeks back to it on the next ready state, but only when no
     * last-play restore is pending.
     */
    var recordErrorProgressInfo: ProgressInfo2? = null
    /**
     * Built by checkCoverAndPlay each time a voice starts with its cover ready. It is kept so
     * reportMediaSessionState and refreshMediaSession can send the same metadata again later.
     */
    var mMetaData: MetaDataTransfer? = null

    /**
     * The item whose detail is fetched and played. It is set to null when the fetched voice has a
     * non-zero status or must be paid for, just before the code moves on to the next item.
     */
    var mCurrentPlayingItem: RecommandItem? = null
    val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Updated on each progress tick. seekForward, seekBackward and queryVoiceDetailAndPlay change
     * the held object in place and then set it again, so observers see the change.
     */
    val progressChangeResult: MutableLiveData<ProgressInfo2> = MutableLiveData()

    /**
     * 播放器状态变化
     */
    val playStatusChangeResult: MutableLiveData<Int> = MutableLiveData()

    /**
     * Emits the progress record that restorePlayProgress has applied, from either the last-play
     * restore or the error restore.
     */
    val lastPositionPlayResult by lazy { MutableLiveData<ProgressInfo2>() }
    val gson by lazy {
        Gson()
    }
    /**
     * 记录是否可以自动开始播放
     */
    var canAutoPlay = true
    val mListRepository by lazy { ListRepository() }
    /**
     * The list that switchNext, switchPre and switchVoiceInPlayingList step through.
     * setPlayingList assigns a copy, but loadNextPage assigns the cache's list for the current tag
     * directly.
     */
    private var mPlayingList: List<RecommandItem> = ArrayList()//播放列表
    /**
     * -1 means no item has been picked yet. switchToPodcastVoiceListTag sets -1 so that its
     * switchNext call lands on index 0.
     */
    private var mPlayingIndex = -1//当前的播放的列表index
    private val mNextPageLoader by lazy { NextPageLoader() }
    /**
     * Written only by queryVoiceDetailAndPlay, before the detail request is made. Detail responses
     * and updates for any other voiceId are then ignored as stale.
     */
    var mCurrentPlayingVoiceId: String = ""//当前的播放的voiceId
        private set
    val recommandItemLiveData = MutableLiveData<RecommandItem>()

    val coverDrawableLiveData = MutableLiveData<Drawable>()

    val voiceInfoLiveData: MutableLiveData<VoiceInfoPojo> = MutableLiveData()

    val subscribeLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val collectLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set only in updatePlayingItem, from the podcast's follow count, with 0 when there is none.
     */
    private val followNumLiveData: MutableLiveData<Int> = MutableLiveData()

    // 倍速
    private val speedLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * Set to true in loadNextPage the first time the saved recommend tag loads with items while
     * the network is up and the MMKV flag MMKVKEY_RECOMMEND_HAS_SHOWED is false.
     */
    val recommendDialogLiveData = SingleEventLiveData<Boolean>()
    val hotTag: String = "热门"
    /**
     * The tag whose list is playing now. mSelectTag is only the target that switchTag uses by
     * default, so the two differ while a switch is still loading.
     */
    var mCurrentPlayingTag: String = hotTag//当前的TAG

    val playSource = ""
    val userDetailLiveData = MutableLiveData<UserInfoDetail>()
    /**
     * Time in milliseconds between listen-time uploads. uploadListenerTimeTiming reads it each
     * time it reschedules itself, so a change takes effect after the current wait ends.
     */
    var listenTimeInterval = 30 * 1000L // 上传时间间隔
    /**
     * Listen records keyed by voiceId. While logged in, each progress callback adds 1 to
     * listenSeconds for mCurrentPlayingVoiceId. uploadListenerTimeTiming sends all records and
     * then empties the map.
     */
    val mListenTimeReportMap = HashMap<String, ReportListenTimeItemVo>()

    /**
     * Replaced by the threshold from getConfig2 in queryRecommendList. When fewer than this many
     * items remain from the index to the end, a page is fetched. For example, size 10 and index 8
     * give 10 - 8 = 2, which is less than 3, so the next page loads.
     */
    private var prefetchThreshold: Int = 3//预加载的最小阈值
    var mSelectTag: String = hotTag
    val mLoginVm by lazy {
        LoginVm()
    }
    val mOperationalVM by lazy {
        OperationalVM()
    }
    /**
     * Armed by playStartRunnable and cleared at the end of checkCoverAndPlay, so metadata goes out
     * once for each start. The early returns for a missing bitmap leave it armed, so
     * notifyCoverChanged can still send metadata later.
     */
    private var shouldMediaSessionStart: Boolean = true

    // 播放完成后切到下一首
    private val playNextRunnable = Runnable {
        SensorManager.reportPlayDuration(this, 2)
        switchNext()
    }

    // 开始播放后同步仪表盘和媒体会话
    private val playStartRunnable = Runnable {
        DashBoardManager.startMediaPlay()
        DashBoardManager.setMediaName(voiceInfoLiveData.value?.name ?: "")
        DashBoardManager.setMediaCover(getProgramCover())
        voiceInfoLiveData.value?.let {
            DashBoardManager.startPlayback(it.name, getLongDuration(it.duration) * 1000, getProgramCover())
            shouldMediaSessionStart = true
            checkCoverAndPlay()
        }
        PlayRequestManager.requestPlay()
        SensorManager.trackActiveUsers()
        SensorManager.startTrackPlayDuration(this)
        LiveRoomFragment.getLiveViewModel()?.pauseLive()
    }
    /**
     * -1 means switchNextTag works out the next tag from mCurrentPlayingTag. Any other value is
     * used directly as an index into the tag list. The success branch of the switch-tag watcher
     * resets it to -1.
     */
    private var nextTagIndex: Int = -1//编辑之后的下个索引

    /**
     * Stays true until a page for the current tag loads successfully. loadNextPage then clears it
     * and calls firstPlay once. While it is true, queryRecommendList also makes the configured tag
     * both the playing tag and the selected tag.
     */
    var needFirstPlay = true

    val lastPlayingInfoLiveData = MutableLiveData<ProgressInfo2>()
    var canUpdateList = true
    private val mLastPlayHelper by lazy {
        LastPlayItemHelper()
    }

    private val queryRecommendRunnable = Runnable {
        queryRecommendList(ignoreError = true)
    }

    val versionLiveData = MutableLiveData<Version>()
    val recommandTagLiveData = MutableLiveData<List<RecommandTag>>()

    /**
     * Callbacks told whether a tag switch found data: switchTag passes true when it lands on a tag
     * with items and false when a first-page fetch fails or comes back empty. The queue's iterator
     * does not throw when a watcher removes itself during the loop, which the switch-tag watcher
     * does.
     */
    val watchers = ConcurrentLinkedQueue<(success: Boolean) -> Unit>()
    val selectTagLiveData = MutableLiveData<String>(hotTag)
    val commentsLiveData = MutableLiveData<PageInfo<List<Comment>>>()
    val markLiveData = MutableLiveData<Boolean>()
    val subscribeStateLiveData = MutableLiveData<Boolean>()
    val logoutLiveData = MutableLiveData<Boolean>()
    val liveInfoLiveData = MutableLiveData<List<LiveInfo>>()
    val belongChannelIdLiveData = MutableLiveData<Long>()
    var needShowSyncDialog = true
    val dismissStatus = MutableLiveData<Int>()
    val finishProgressLiveData = MutableLiveData<ProgressInfo2>()
    val retryRunnable = Runnable { queryRecommendList() }
    val microEntranceLiveData = MutableLiveData<Boolean>()
    val mediaMicroLiveData = MutableLiveData<Boolean>()
    val liveEntranceLiveData = MutableLiveData<Boolean>()
    val totalCountLiveData = MutableLiveData<Long>()

    /**
     * Called once, from loadNextPage, when the first page of the current tag arrives. It always
     * starts at index 0. getLastPlayingVoice is still called for its side effect of arming
     * lastPlayingInfo and the restore flag, but its item is kept only when the list is empty.
     * After that the playing tag is forced to hotTag.
     */
    private fun firstPlay() {
        infoSelf("firstPlay,mPlayingList.size=${mPlayingList.size}")
        mPlayingIndex = 0//一定从第一次开始
        checkLastPlayingInfo() //判断是否上次播放位置，恢复play position

        //检查恢复上次播放
        if (lastPlayingInfoLiveData.value != null) {
            mCurrentPlayingItem = getLastPlayingVoice()
            if (mPlayingList.size > 0) {//有数据直接播放缓存的所有数据
                mCurrentPlayingItem = mPlayingList[mPlayingIndex]
            }
            lastPlayingInfoLiveData.value = null
            infoSelf("playLastPlayingVoice")
        } else if (mPlayingList.size > 0) {//有数据直接播放缓存的所有数据
            mCurrentPlayingItem = mPlayingList[mPlayingIndex]
        }
        mCurrentPlayingTag = hotTag
        playRecommandVoice()

        infoSelf("firstPlay,mPlayingList.size=${mPlayingList.size},mCurrentPlayingItem=$mCurrentPlayingItem")
        checkLoginInfo()
    }

    /**
     * PlayFinishHandler receives the finished voice and podcast together with the progress looked
     * up for that voiceId. Nothing is done if either the voice detail or the current item is
     * missing.
     */
    private fun setCurrentVoicePlayFinish() {
        val currentVoice = voiceInfoLiveData.value
        val currentPodcast = mCurrentPlayingItem
        if (currentVoice != null && currentPodcast != null) {
            infoSelf("setCurrentVoicePlayFinish,voiceId=${currentVoice.voiceId},podcastId=${currentPodcast.podcastId}")
            PlayProgressCache.getProgressInfoByVoiceId(currentVoice.voiceId, PlayFinishHandler(currentVoice, currentPodcast, this))
            return
        }
        warnSelf("setCurrentVoicePlayFinish return,currentVoice=$currentVoice,currentPodcast=$currentPodcast")
    }

    /**
     * The watcher turns each failed switch into another switchNextTag call, and each of those
     * calls installs a fresh watcher. The chain stops on the first success, when it hands
     * mSelectTag to the caller's callback, removes itself and resets nextTagIndex.
     */
    private fun handleSwitchTagWatcher(callback: ((success: Boolean, tag: String) -> Unit)?) {
        switchTagWatcher?.let { removeWatcher(it) }
        switchTagWatcher = { success ->
            infoSelf("handleSwitchTagWatcher() invoke, switchNextTag success = $success")
            if (!success) {
                switchNextTag(callback)
            } else {
                callback?.invoke(true, mSelectTag)
                removeWatcher(switchTagWatcher!!)
                nextTagIndex = -1
            }
        }
        addWatcher(switchTagWatcher!!)
    }

    /**
     * Registers the only two LocalPlayer callbacks used here. initViewModel calls it once, before
     * any playback starts.
     */
    private fun initListener() {
        LocalPlayer.setProgressCallback { progress: Int, url: String, startDuration: String, endDuration: String ->
            val podcastId: String = mCurrentPlayingItem?.podcastId ?: ""
            if (podcastId.isNotEmpty()) {
                val voiceId = voiceInfoLiveData.value?.voiceId ?: ""
                val voiceName = voiceInfoLiveData.value?.name ?: ""
                val voiceDesc = mCurrentPlayingItem?.shortIntro ?: ""
                val voiceCover = voiceInfoLiveData.value?.coverFile ?: ""
                val podcastName = mCurrentPlayingItem?.name ?: ""

                val progressInfo = ProgressInfo2(
                    progress,
                    startDuration,
                    endDuration,
                    url,
                    podcastId,
                    voiceId,
                    voiceName,
                    voiceDesc,
                    voiceCover,
                    podcastName,
                )

                // The same record goes to LiveData and to PlayProgressCache on every tick. MMKV
                // "last_playing_info2", which getLastProgressInfo reads on the next launch, is
                // written only after the start time has moved past "00:00", so a fresh start does
                // not replace a saved position.
                progressChangeResult.value = progressInfo

                PlayProgressCache.put2(progressInfo)

                if ("00:00" != startDuration) {//避免缓存的开始进度是0
                    putMmkvValue("last_playing_info2", gson.toJson(progressInfo))
                }
                DashBoardManager.setMediaProgress(
                    progressInfo.startDuration,
                    progressInfo.endDuration
                )
            }
            if (LoginManager.isLoggedIn) {
                // Creates a record on the first tick for a voice and then increments it. When the
                // map has been emptied by an upload, counting starts again from 0 for the current
                // voice.
                val currentListenInfo: ReportListenTimeItemVo =
                    mListenTimeReportMap[mCurrentPlayingVoiceId]
                        ?: ReportListenTimeItemVo(podcastId, mCurrentPlayingVoiceId, 0)
                currentListenInfo.listenSeconds = currentListenInfo.listenSeconds + 1
                mListenTimeReportMap[mCurrentPlayingVoiceId] = currentListenInfo
            }
        }

        LocalPlayer.setStatusCallback { state: Int, url: String ->
            if (state != 7) {
                playStatusChangeResult.value = state
            }

            when (state) {
                0 -> {
                    infoSelf("STATUS_COMPLETE")
                    mHandler.removeCallbacks(playNextRunnable)
                    mHandler.postDelayed(playNextRunnable, 1000)
                    setCurrentVoicePlayFinish()
                }

                1 -> {
                    warnSelf("STATUS_ERROR")
                    // Only an error on the voice that was persisted last is remembered. An error
                    // on a voice that never wrote progress leaves recordErrorProgressInfo as it
                    // was.
                    val lastProgressInfo = getLastProgressInfo()
                    if (lastProgressInfo != null) {
                        if (lastProgressInfo.voiceId == mCurrentPlayingItem?.voiceInfo?.voiceId) {
                            infoSelf("$lastProgressInfo")
                            recordErrorProgressInfo = lastProgressInfo
                        }
                    }
                }

                2 -> {
                    infoSelf("STATUS_STOP")
                    MediaSessionManager.instance.sendPauseAction()
                    SensorManager.reportPlayDuration(this, 2)
                }

                4 -> {
                    mHandler.removeCallbacks(playStartRunnable)
                    mHandler.postDelayed(playStartRunnable, 1000)
                }

                5 -> {
                    // States 5 and 7 both lead to restorePlayProgress, depending on
                    // ChannelManager.isXpG3(), so each channel restores exactly once per
                    // preparation.
                    if (!ChannelManager.isXpG3()) {
                        restorePlayProgress()
                    }
                    LiveRoomFragment.getLiveViewModel()?.pauseLive()
                }

                6 -> {
                    infoSelf("STATUS_PAUSE")
                    MediaSessionManager.instance.sendPauseAction()
                    SensorManager.reportPlayDuration(this, 2)
                }

                7 -> {
                    if (ChannelManager.isXpG3()) {
                        restorePlayProgress()
                    }
                }
            }
        }
    }

    /**
     * 恢复上次播放进度或上次播放失败时的进度
     */
    private fun restorePlayProgress() {
        if (lastPlayingRestore) {
            lastPlayingRestore = false
            lastPlayingInfo?.let {
                debugSelf("STATUS_PREPARED->mCurrentPlayingVoiceId=$mCurrentPlayingVoiceId,lastPlayingInfo:$it")
                if (it.voiceId != mCurrentPlayingVoiceId) {
                    warnSelf("STATUS_PREPARED return, it.voiceId=${it.voiceId},mCurrentPlayingVoiceId=$mCurrentPlayingVoiceId")
                } else {
                    lastPositionPlayResult.value = lastPlayingInfo
                    if (it.progress < 99) {
                        val position = TimeUtils.parseMinutesToMillis(it.startDuration)
                        progressChangeResult.value = it
                        seekToDuration(position)
                    }
                }
            }
            lastPlayingInfo = null
        } else {
            val errorInfo = recordErrorProgressInfo
            if (errorInfo != null) {
                if (errorInfo.voiceId == mCurrentPlayingItem?.voiceInfo?.voiceId) {
                    warnSelf("recordErrorProgressInfo recordErrorProgressInfo=$recordErrorProgressInfo")
                    recordErrorProgressInfo?.let {
                        lastPositionPlayResult.value = recordErrorProgressInfo
                        val position = TimeUtils.parseMinutesToMillis(it.startDuration)
                        warnSelf("播放上次失败的进度 it.startDuration=${it.startDuration}")
                        seekToDuration(position)
                        recordErrorProgressInfo = null
                    }
                }
            }
        }
    }

    /**
     * Copies the list, then sets the index and the item, and starts playback. An index past the
     * end is logged and nothing plays, but mPlayingIndex still holds the bad value. Negative
     * indexes are not checked here.
     */
    private fun initRecommandStacks(recommandList: List<RecommandItem>, position: Int) {
        setPlayingList(recommandList)
        mPlayingIndex = position

        infoSelf("initRecommandStacks,recommendList size=${recommandList.size}，mPlayingList size=${mPlayingList.size}，index=$mPlayingIndex")
        if (mPlayingIndex >= mPlayingList.size) {
            errorSelf("initRecommandStacks,index >= size！！！")
            return
        }
        mCurrentPlayingItem = mPlayingList[mPlayingIndex]
        playRecommandVoice()
    }

    /**
     * The success and failure handlers receive both the launch scope and this view model.
     * initViewModel calls this one second after start-up.
     */
    fun getLzAppConfig() {
        quickLaunch<LzConfig> {
            onSuccess(LzAppConfigSuccessHandler(this, this@MainViewModel2))
            onFail(LzAppConfigFailureHandler(this, this@MainViewModel2))
            request {
                mRepository.getLzConfig()
            }
        }
    }

    /**
     * 将上次播放数据插入到推荐列表第一位
     */
    private fun insertLastPlayingVoiceToHotListTop() {
        val lastPlayProgressInfo = getLastProgressInfo()
        if (lastPlayProgressInfo != null) {
            val voiceInfo = VoiceInfoPojo()
            voiceInfo.voiceId = lastPlayProgressInfo.voiceId
            voiceInfo.name = lastPlayProgressInfo.name
            voiceInfo.coverFile = lastPlayProgressInfo.coverFile
            voiceInfo.duration = TimeUtils.parseMinutesToSeconds(lastPlayProgressInfo.endDuration)

            val item = RecommandItem(
                lastPlayProgressInfo.podcastId,
                lastPlayProgressInfo.podcastName,
                lastPlayProgressInfo.coverFile,
                lastPlayProgressInfo.shortIntro,
                lastPlayProgressInfo.shortIntro,
                voiceInfo
            )
            lastPlayingInfo = lastPlayProgressInfo
            setLastPlayingRestore(true)//此种情况也算恢复播放

            val list: MutableList<RecommandItem> = ArrayList()
            list.add(item)
            RecommendCache.putNextPageData(hotTag, list)

            debugSelf("insertLastPlayingVoiceToHotListTop:$item")
        }
    }

    /**
     * Preloads the cover at thumbnail size without disk caching. CoverBitmapListener receives the
     * result together with the URL it was asked for, so later stages can tell whether the cover
     * still belongs to the current voice.
     */
    fun coverBitmapLoad(coverFile: String) {
        val application = MainApplication.getContext()!!
        Glide.with(application)
            .load(coverFile)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(ImageUrlHelper.getThumbWidth(), ImageUrlHelper.getThumbHeight())
            .listener(CoverBitmapListener(coverFile, this))
            .preload()
    }

    /**
     * Sends media-session metadata only when the cover bitmap is present (this check is skipped on
     * XpG3), when a start is still pending, and when the cached cover still matches the current
     * voice's cover. The last check drops a late call made after the voice has changed. Duration
     * is sent in milliseconds: "240" becomes 240000.
     */
    private fun checkCoverAndPlay() {
        if (PlayingInfoCache.programCoverBitmap == null && !ChannelManager.isXpG3()) {
            warnSelf("mediaSessionStartPlay,programCoverBitmap == null ,ignore")
            return
        }

        if (!shouldMediaSessionStart) {
            warnSelf("mediaSessionStartPlay,shouldMediaSessionStart == false ,ignore")
            return
        }
        voiceInfoLiveData.value?.let {
            //防止节目已切换导致开始播放不正确
            if (PlayingInfoCache.programCover != getProgramCover() && !ChannelManager.isXpG3()) {
                warnSelf("mediaSessionStartPlay,ignore,PlayingInfoCache.programCover=$${PlayingInfoCache.programCover} ,it.coverFile=${it.coverFile}")
                return
            }
            mMetaData = MetaDataTransfer()
            mMetaData?.apply {
                programUrl = it.voiceTrack?.mediaFile ?: ""
                coverUrl = getProgramCover()
                programName = it.name
                anchorName = it.podcastInfo?.name ?: ""
                duration = getLongDuration(it.duration) * 1000
                coverBitmap = PlayingInfoCache.programCoverBitmap
                voiceId = it.voiceId
            }
            infoSelf("mediaSessionStartPlay,shouldMediaSessionStart,mMetaData=$mMetaData")
            MediaSessionManager.instance.sendMetadata(mMetaData)
        }
        shouldMediaSessionStart = false
    }

    /**
     * True only when the cached list for selectTag has an item at index and that item's voiceId is
     * the one playing. An empty list or an index out of range gives false.
     */
    private fun isSameVoiceAtIndex(selectTag: String, index: Int): Boolean {
        val list = RecommendCache.getCurrentTagData(selectTag)
        if (index < list.size && list.size != 0) {
            return list[index].voiceInfo.voiceId == mCurrentPlayingVoiceId
        }
        return false
    }

    /**
     * Only for a current item whose voice name is empty. In that case it copies the fetched name
     * into the item and into the matching entry of the playing tag's cache, and also copies the
     * subtitle and duration there. The duration of the current item is filled separately, whenever
     * it is empty.
     */
    private fun updateFirstPlayingVoiceName(it: VoiceInfoPojo) {
        mCurrentPlayingItem?.let { item ->
            item.voiceInfo?.let { voiceInfo ->
                if (voiceInfo.name.isEmpty()) {
                    voiceInfo.name = it.name
                    val first =
                        RecommendCache.getCurrentTagData(mCurrentPlayingTag).firstOrNull { recommandItem ->
                            recommandItem.voiceInfo.voiceId == it.voiceId
                        }
                    infoSelf("getCurrentTagData it.name=${voiceInfo.name},voiceInfo.duration=${it.duration},this=$first")
                    if (first != null) {
                        if (first.voiceInfo.name.isEmpty()) {
                            first.voiceInfo.name = it.name
                        }
                        first.subTitle = it.name
                        first.voiceInfo.duration = it.duration
                    }
                }
                if (voiceInfo.duration.isEmpty()) {
                    voiceInfo.duration = it.duration
                }
            }
        }
    }

    fun getUserBelongChannel() {
        debugSelf("getUserBelongChannel")
        quickLaunch<UserChannel> {
            // BelongChannelSuccessCallback receives the scope and this view model. A failure is
            // only logged.
            onSuccess(BelongChannelSuccessCallback(this, this@MainViewModel2))
            onFail { errCode, msg ->
                this@MainViewModel2.errorSelf("getUserBelongChannel,errCode=$errCode,msg=$msg")
            }
            request {
                mRepository.getUserBelongChannel()
            }
        }
    }

    /**
     * 请求用户信息，保持token有效性
     */
    fun getUserInfoDetail(result: ((Boolean) -> Unit)?) {
        // Returns without calling result when there is no userId, so callers such as
        // checkLoginInfo then never run their follow-up.
        if (LoginManager.userId.isEmpty()) {
            warnSelf("getUserInfo ignore, userId isEmpty")
            return
        }

        quickLaunch<UserInfoRespData> {
            onSuccess(UserInfoDetailSuccessCallback(this, this@MainViewModel2, result))
            onFail { code, message ->
                this@MainViewModel2.errorSelf("getUserInfoDetail,code=$code,message=$message")
            }
            request {
                mRepository.getUserInfo(LoginManager.userId)
            }
        }
    }

    /**
     * Returns null when lastPlayingInfoLiveData is empty. Otherwise it also sets lastPlayingInfo
     * and arms the restore, so calling it only to read the item still schedules a seek on the next
     * ready state.
     */
    fun getLastPlayingVoice(): RecommandItem? {
        debugSelf("getLastPlayingVoice 0:${lastPlayingInfoLiveData.value}")

        val lastPlayProgressInfo = lastPlayingInfoLiveData.value ?: return null

        val voiceInfo = VoiceInfoPojo()
        voiceInfo.voiceId = lastPlayProgressInfo.voiceId
        voiceInfo.name = lastPlayProgressInfo.name
        voiceInfo.coverFile = lastPlayProgressInfo.coverFile
        voiceInfo.duration = TimeUtils.parseMinutesToSeconds(lastPlayProgressInfo.endDuration)

        val item = RecommandItem(
            lastPlayProgressInfo.podcastId,
            lastPlayProgressInfo.podcastName,
            lastPlayProgressInfo.coverFile,
            lastPlayProgressInfo.shortIntro,
            lastPlayProgressInfo.shortIntro,
            voiceInfo
        )
        lastPlayingInfo = lastPlayProgressInfo
        setLastPlayingRestore(true)
        debugSelf("getLastPlayingVoice:${item},lastPlayingInfo=${lastPlayingInfo}")
        return item
    }

    /**
     * 上次播放是否恢复，避免执行两次恢复
     */
    fun setLastPlayingRestore(value: Boolean) {
        lastPlayingRestore = value
    }

    /**
     * 获取本地缓存最后播放的进度
     */
    fun getLastProgressInfo(): ProgressInfo2? {
        val lastPlayProgressInfoString = getMmkvValue("last_playing_info2", "")
        infoSelf("getLastProgressInfo=$lastPlayProgressInfoString")
        return if (lastPlayProgressInfoString.isNotEmpty()) {
            try {
                gson.fromJson(lastPlayProgressInfoString, ProgressInfo2::class.java)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    /**
     * The order matters. Callbacks are installed before anything can play, and the cache is
     * cleared before the saved item is inserted, so that item is first in the hot list.
     * queryRecommendList leads through loadNextPage to firstPlay. The config request waits 1 s and
     * the first listen-time upload waits 10 s, after which the upload reschedules itself.
     */
    fun initViewModel() {
        if (isInit) {
            warnSelf("initViewModel,ignore,isInit=$isInit")
            return
        }

        isInit = true

        initListener()
        PlayProgressCache.scheduleIdlePreLoad()
        mHandler.postDelayed({
            getLzAppConfig()
        }, 1000)

        mHandler.postDelayed({
            uploadListenerTimeTiming()//定时上传
        }, 10000)
        RecommendCache.clearAll()//清除列表

        insertLastPlayingVoiceToHotListTop()//插入上次播放数据到列表首位
        queryRecommendList()//获取推荐列表
        getRecommandTag()//获取标签列表

        // Added to the calling thread's message queue. Returning false removes the handler after
        // its first idle run, so the privacy check happens once per initialisation.
        Looper.myQueue().addIdleHandler {
            checkPrivacyUpdate() //检测隐私协议
            false
        }
    }

    /** 获取时长 **/
    fun getLongDuration(duration: String): Long {
        var time: Long = 0
        try {
            time = duration.toLong()
        } catch (e: Exception) {
        }
        return time
    }

    fun setCurrentPlayingVoiceId(voiceId: String) {
        // 当前播放的voiceId只在内部更新
    }

    fun getCurrentPlayingVoiceId(): String {
        return mCurrentPlayingVoiceId
    }

    /**
     * 设置倍速
     */
    fun setSpeed(speed: Float) {
        val currentSpeed = getMmkvValue("play_speed", "1.0")
        putMmkvValue("play_speed", speed.toString())
        speedLiveData.value = speed.toString()
        infoSelf("currentSpeed=$currentSpeed,nextSpeed=$speed")
        LocalPlayer.setSpeed(speed)
    }

    /**
     * 正在播放则暂停，否则开始播放
     */
    fun pausePlayAndRelease() {
        if (LocalPlayer.isPlaying()) {
            pausePlay(false)
        } else {
            startPlay()
        }
    }

    /**
     * 埋点的 party_type:不在直播间时,播放的是电台节目(与 page_business_type 的 "audio" 一致)
     */
    fun partyType(): String = "audio"

    /**
     * The click report and SubscribeAnchorTask both use the follow state from before the toggle. A
     * null podcastId returns from the whole method, because the return inside the inline let
     * lambda is non-local.
     */
    fun subscribeAnchor() {
        val currentSubscribe = subscribeLiveData.value ?: false
        debugSelf("subscribeAnchor,currentSubscribe=$currentSubscribe")
        VoiceLiveReporter.reportVoiceClick(
            if (currentSubscribe) "首页中的取消关注" else "首页中的收藏",
            "",
            mCurrentPlayingVoiceId,
            mCurrentPlayingItem?.podcastId ?: "",
            ""
        )
        mCurrentPlayingItem?.let { item ->
            val podcastId = item.podcastId ?: return

            debugSelf("subscribeAnchor,podcastId=$podcastId,currentSubscribe=$currentSubscribe")
            quickLaunch(SubscribeAnchorTask(podcastId, this, currentSubscribe, item))
        }
    }

    /**
     * With size 10 and index 9, 10 - 9 = 1 is below the threshold, so a page load starts. Because
     * index 9 is the last item, the method either calls switchTag("") when the cache says there
     * are no more pages, or shows the loading toast and returns, and the move waits for a later
     * call. The second bound check puts the index back if it has run past the list.
     */
    fun switchNext() {
        if (!checkNetworkAvailable()) {
            return
        }
        //判断是否要预加载
        if (mPlayingList.size - mPlayingIndex < prefetchThreshold) {
            loadNextPage(mCurrentPlayingTag)
        }

        //判断是否要切换列表
        if (mPlayingIndex >= (mPlayingList.size - 1)) {
            if (RecommendCache.isCurrentTagNoMorePage(mCurrentPlayingTag)) {
                switchTag("")
                return
            }
            infoSelf("LoadingToast position is switchNext")
            showIfNotNull(MainApplication.getContext()?.getString(R.string.loading))//正在获取最新数据
            warnSelf("switchNext 正在加载下一页")
            return
        }
        mPlayingIndex += 1
        if (mPlayingIndex >= mPlayingList.size) {
            warnSelf("switchNext mPlayingList size=${mPlayingList.size},mPlayingIndex=${mPlayingIndex}")
            mPlayingIndex -= 1
            return
        }
        mCurrentPlayingItem = mPlayingList[mPlayingIndex]
        infoSelf("switchNext,mCurrentPlayingItem=:$mCurrentPlayingItem")
        playRecommandVoice()
        //判断是否预加载下一页
        mNextPageLoader.preloadVoices(mPlayingIndex, prefetchThreshold, mPlayingList)
    }

    /**
     * 切换到下一个标签
     */
    fun switchNextTag(callback: ((success: Boolean, tag: String) -> Unit)?) {
        infoSelf("switchNextTag() mCurrentPlayingTag = $mCurrentPlayingTag")
        handleSwitchTagWatcher(callback)
        val tagList = recommandTagLiveData.value ?: ArrayList()

        if (nextTagIndex > -1) { //有间隔，直接进行下一个
            if (nextTagIndex > tagList.lastIndex) {
                nextTagIndex = 0
                mSelectTag = hotTag
            } else {
                mSelectTag = tagList[nextTagIndex].name
                nextTagIndex++
            }
        } else {
            val lastIndex = tagList.lastIndex
            if (lastIndex >= 0) {
                for (i in 0..lastIndex) {
                    val tag = tagList[i]
                    if (mCurrentPlayingTag == hotTag) {
                        mSelectTag = tag.name
                        nextTagIndex = 1 //下次从1开始 ，0是当前，1就是下个
                        break
                    }
                    if (mCurrentPlayingTag.startsWith("TAG_PODCAST_VOICE_LIST_") ||
                        mCurrentPlayingTag == "TAG_SUBSCRIBE" ||
                        mCurrentPlayingTag == "TAG_COLLECTION" ||
                        mCurrentPlayingTag == "TAG_HISTORY"
                    ) {
                        nextTagIndex = 0
                        mSelectTag = hotTag
                        break
                    }
                    if (mCurrentPlayingTag == tag.name) {
                        if (i < tagList.lastIndex) {
                            nextTagIndex = i + 1
                            mSelectTag = tagList[i + 1].name
                            break
                        }
                        mSelectTag = hotTag
                        nextTagIndex = 1
                        break
                    }
                }
            }
        }
        infoSelf("switchNextTag mSelectTag=$mSelectTag,nextTagIndex=$nextTagIndex")
        // Uses the default arguments, so the switch targets mSelectTag at index 0, and the watcher
        // that was just installed reports the outcome.
        switchTag() //直接尝试切换
    }

    /**
     * 加载更多
     */
    fun loadNextPage(
        selectTag: String,
        ignoreError: Boolean = false,
        result: ((success: Boolean, recommandList: List<RecommandItem>?, tag: String, performance: String) -> Unit)? = null
    ) {
        if (RecommendCache.isCurrentTagNoMorePage(selectTag)) {
            infoSelf("loadNextPage,selectTag=$selectTag,isCurrentTagNoMorePage=true")
            LiveEventBus.get().with("EVENT_KEY_RECOMMEND_LIST")
                .postValue(Recommends(ArrayList<RecommandItem>(), mCurrentPlayingItem?.voiceInfo?.voiceId))
            result?.invoke(true, null, selectTag, "NO_MORE_PAGE")
            return
        }

        infoSelf("loadNextPage,selectTag=$selectTag,nextPerformance=${RecommendCache.getNextPerformance(selectTag)}")

        mNextPageLoader.loadNextPage(selectTag) { success, recommandList, tag, performance ->
            infoSelf("loadNextPage success=$success,tag=$tag,performance=$performance,size=${recommandList.size},mCurrentPlayingTag=$mCurrentPlayingTag")
            if (success) {
                RecommendCache.putNextPageData(selectTag, recommandList.toMutableList())
                RecommendCache.putNextPerformance(tag, performance)
                if (selectTag == mCurrentPlayingTag) {
                    //当进行请求时候 ，判断请求返回的tag是否正确
                    mPlayingList = RecommendCache.getCurrentTagData(mCurrentPlayingTag)
                    // The saved recommend tag gets special treatment. If it comes back empty,
                    // playback falls back to hotTag and loads it. If it has items, hotTag is also
                    // loaded and the recommend dialog is requested, as long as the dialog has not
                    // been shown and the network is up.
                    val isSelectRecommendTag = (selectTag == getMmkvValue("MMKVKEY_RECOMMEND_TAG_NAME", ""))
                    if (isSelectRecommendTag) {
                        //如果推荐列表没有数据，则强制选中默认热门标签
                        if (mPlayingList.isEmpty()) {
                            Logger2.info("", "playlist is empty")
                            infoSelf("loadNextPage recommend data is empty,load hot data!")
                            mCurrentPlayingTag = hotTag
                            selectTagLiveData.value = hotTag
                            loadNextPage(mCurrentPlayingTag)
                            return@loadNextPage
                        }
                    }
                    val recommendHasShow = getMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", false)
                    val networkAvailable = MainApplication.getContext()?.isNetworkConnected() == true
                    Logger2.info(
                        "",
                        "loadNextPage==>(s) selectTag:$selectTag" +
                                "  isSelectRecommendTag:$isSelectRecommendTag" +
                                "  recommendHasShow:$recommendHasShow" +
                                "  networkAvailable:$networkAvailable"
                    )
                    if (isSelectRecommendTag && !recommendHasShow) {
                        if (mPlayingList.isNotEmpty() && networkAvailable) {
                            infoSelf("loadNextPage show recommend dialog!")
                            loadNextPage(hotTag)
                            recommendDialogLiveData.value = true
                        }
                    }
                    // firstPlay runs only here, after the first successful page of the tag that is
                    // playing. A page for any other tag leaves needFirstPlay set.
                    if (needFirstPlay) {
                        needFirstPlay = false
                        mOperationalVM.fetchOperationalEvent()
                        firstPlay()
                    }
                }
                LiveEventBus.get().with("EVENT_KEY_RECOMMEND_LIST")
                    .postValue(
                        Recommends(
                            ArrayList<RecommandItem>(),
                            mCurrentPlayingItem?.voiceInfo?.voiceId
                        )
                    )
            } else if (!ignoreError) {
                //主动触发需要提示错误
                EventPoster.postNetworkError(tag)
            }

            result?.invoke(success, recommandList, tag, performance)
            LiveEventBus.get().with("EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS")
                .postValue(tag)
        }
    }

    /**
     * Steps back within the loaded list only. At index 0 it shows a toast and does not load an
     * earlier page.
     */
    fun switchPre() {
        if (!checkNetworkAvailable()) {//检查网络
            return
        }
        if (mPlayingList.isEmpty()) {
            infoSelf("LoadingToast position is switchPre")
            showIfNotNull(MainApplication.getContext()?.getString(R.string.loading))//请等待数据加载完毕后再进行操作
            return
        }

        if (mPlayingIndex == 0) {
            showIfNotNull("当前播放节目为第一个")
            return
        }
        mPlayingIndex -= 1
        mCurrentPlayingItem = mPlayingList[mPlayingIndex]
        infoSelf("switchPre,mCurrentPlayingItem=:$mCurrentPlayingItem")
        playRecommandVoice()
    }

    /**
     * 列表请求接口入口
     */
    fun switchTag(
        selectTag: String = mSelectTag,
        index: Int = 0,
        needToast: Boolean = false
    ) {
        if (mCurrentPlayingTag == "TAG_COLLECTION") {
            RecommendCache.gcCollection()
        }
        debugSelf("switchTag,selectTag=$selectTag,mCurrentPlayingTag=$mCurrentPlayingTag,index=$index")
        if (mCurrentPlayingTag == selectTag && mPlayingIndex == index && isSameVoiceAtIndex(selectTag, index)) {
            infoSelf("switchTag,mCurrentPlayingTag == selectTag =$mCurrentPlayingTag ,ignore,mPlayingIndex=$mPlayingIndex,index=$index")
            resumePlay()
            return
        }

        selectTagLiveData.value = selectTag
        // For hotTag, watchers are told true before the data is checked. An empty hot cache
        // restarts queryRecommendList. An index past the end returns after mCurrentPlayingTag has
        // already been changed.
        if (selectTag == hotTag) {
            for (method in watchers) {
                method.invoke(true)
            }
            val recommendList = RecommendCache.getCurrentTagData(hotTag)
            debugSelf("switchTag,tag=$selectTag,recommendList size= ${recommendList.size}")
            if (recommendList.isEmpty()) {
                warnSelf("switchTag recommendList == null,first enter?")
                queryRecommendList()
                return
            }
            mCurrentPlayingTag = selectTag
            if (index > (recommendList.size - 1)) {
                errorSelf("switchTag index=$index,size = ${recommendList.size}")
                return
            }
            mPlayingIndex = index
            mCurrentPlayingTag = selectTag
            initRecommandStacks(recommendList, index)
            return
        }
        val recommendList = RecommendCache.getCurrentTagData(selectTag)
        // An empty cache for a tag that is not hot fetches its first page. A response for a
        // different tag is ignored. On data, the method calls itself with its defaults, which are
        // mSelectTag and index 0, not the arguments of this call.
        if (recommendList.isNullOrEmpty()) {
            //当切换的tag没有缓存数据的时候，请求该tag的第一页数据
            mNextPageLoader.loadNextPage(selectTag) { success, dataList, requestTag, performance ->
                infoSelf("switchTag loadNextPage success=$success,datalist size = ${dataList.size},tag=$selectTag")
                if (selectTag != requestTag) {
                    warnSelf("loadNextPage ignore tag=$selectTag,requestTag=$requestTag")
                    return@loadNextPage
                }
                if (!success) {
                    EventPoster.postNetworkError(requestTag)
                }
                if (success && dataList.isNotEmpty()) {
                    RecommendCache.putNextPageData(requestTag, dataList.toMutableList())
                    RecommendCache.putNextPerformance(requestTag, performance)
                    switchTag()
                    return@loadNextPage
                }
                // Reached on a failed fetch or an empty page. Telling the watchers false is what
                // drives switchNextTag on to the following tag. Any toast shows the raw tag name,
                // except for the four special tags, which are blanked out.
                for (method in watchers) {
                    method.invoke(false)
                }
                if (needToast) {
                    var toast = requestTag
                    if (requestTag == "TAG_SUBSCRIBE") {
                        toast = ""
                    } else if (requestTag == "TAG_COLLECTION") {
                        toast = ""
                    } else if (requestTag == "TAG_HISTORY") {
                        toast = ""
                    } else if (requestTag.startsWith("TAG_PODCAST_VOICE_LIST_")) {
                        //不需要显示ID
                        toast = ""
                    }
                    showIfNotNull(toast + "")
                }
            }
            return
        }
        mCurrentPlayingTag = selectTag
        for (method in watchers) {
            method.invoke(true)
        }
        initRecommandStacks(recommendList, index)
    }

    /**
     * wantCollect is the inverse of the current mark state and is used both for the report and for
     * the request. The request needs both ids, and podcastId "0" is refused with a toast. Missing
     * ids show the loading toast instead.
     */
    fun mark() {
        //点击标记发送收藏埋点
        val podcastId = mCurrentPlayingItem?.podcastId ?: ""
        val voiceId = mCurrentPlayingVoiceId
        val wantCollect = !(collectLiveData.value ?: false)

        VoiceLiveReporter.reportVoiceClick(
            if (wantCollect) "首页中的收藏" else "首页中的取消收藏",
            if (wantCollect) "" else "",
            voiceId, podcastId, ""
        )

        debugSelf("collectProgram,podcastId=$podcastId,voiceId=$voiceId,wantCollect=$wantCollect")
        if (podcastId.isNotEmpty() && voiceId.isNotEmpty()) {
            if (podcastId == "0") {
                showIfNotNull("播客信息有误")
                return
            }
            val item = mCurrentPlayingItem
            quickLaunch(MarkCollectionAction(voiceId, wantCollect, item, this, podcastId))
            return
        }
        infoSelf("LoadingToast position is mark")
        showIfNotNull(MainApplication.getContext()?.getString(R.string.loading))//正在获取最新数据
    }

    /**
     * canAutoPlay can only be lowered here. For example, pausePlay(false) followed by pausePlay()
     * keeps it false until playUrl, startPlay or resumePlay sets it back to true. The player
     * receives the resulting value.
     */
    fun pausePlay(canAutoPlay: Boolean = true) {
        LiveEventBus.get().with("EVENT_KEY_VOICE_MIXED").postValue("")

        infoSelf("pausePlay,canAutoPlay=$canAutoPlay")

        if (this.canAutoPlay) {
            this.canAutoPlay = canAutoPlay
        }
        LocalPlayer.pause(this.canAutoPlay)
        reportMediaSessionState(false)
    }

    /**
     * It returns early only when both the tag and the voice are already playing. Otherwise the
     * item is added to the tag's cache and the cached list is copied, and the index is set to -1
     * so switchNext moves to 0. With a one-item list, 1 - (-1) = 2 is below 3, so switchNext also
     * asks for a page.
     */
    fun switchToPodcastVoiceListTag(selectTag: String, item: RecommandItem) {
        if (!checkNetworkAvailable()) {//检查网络
            return
        }
        debugSelf("switchTag,selectTag=$selectTag,item=$item")
        if (mCurrentPlayingTag == selectTag &&
            mCurrentPlayingVoiceId == item.voiceInfo.voiceId
        ) {
            infoSelf("switchTag,mCurrentPlayingTag == selectTag =$mCurrentPlayingTag ,ignore,mCurrentPlayingVoiceId=$mCurrentPlayingVoiceId")
            return
        }
        selectTagLiveData.value = selectTag
        mCurrentPlayingTag = selectTag
        RecommendCache.putPageItem(selectTag, item)
        val recommendList = RecommendCache.getCurrentTagData(selectTag)
        if (recommendList.size == 0) {
            warnSelf("switchToPodcastVoiceListTag,dataList.size == 0")
            return
        }
        for (method in watchers) {
            method.invoke(true)
        }
        setPlayingList(recommendList)
        mPlayingIndex = -1
        switchNext()
    }

    /**
     * The item must be in the playing list by equality. The loop stops at the first equal entry,
     * which contains has just shown exists. The prefetch rule is the same as in switchNext.
     */
    fun switchVoiceInPlayingList(recommendItem: RecommandItem) {
        if (!checkNetworkAvailable(needToast = true)) {
            return
        }
        if (!mPlayingList.contains(recommendItem)) {
            showIfNotNull("")
            return
        }
        val size = mPlayingList.size
        for (i in 0..size) {
            if (mPlayingList[i] == recommendItem) {
                mPlayingIndex = i
                infoSelf("switchVoiceInPlayingList,recommendItem=$recommendItem")
                break
            }
        }
        if (mPlayingList.size - mPlayingIndex < prefetchThreshold) {
            loadNextPage(mCurrentPlayingTag)
        }
        mCurrentPlayingItem = mPlayingList[mPlayingIndex]
        infoSelf("switchNext,mCurrentPlayingItem=:$mCurrentPlayingItem,mCurrentPlayingTag=$mCurrentPlayingTag")
        playRecommandVoice()
        mNextPageLoader.preloadVoices(mPlayingIndex, prefetchThreshold, mPlayingList)
    }

    fun setMediaSessionFlag(flag: Boolean) {
        mediaSessionPendingStart = flag
    }

    /**
     * On play it sends the stored metadata once, if a start is pending, and otherwise sends a skip
     * action. On pause it sends a pause action.
     */
    fun reportMediaSessionState(play: Boolean) {
        if (play) {
            if (mediaSessionPendingStart) {
                mediaSessionPendingStart = false
                MediaSessionManager.instance.sendMetadata(mMetaData)
            } else {
                MediaSessionManager.instance.sendSkipAction()
            }
        } else {
            MediaSessionManager.instance.sendPauseAction()
        }
    }

    /**
     * Does nothing unless a start is pending. Otherwise it sends the stored metadata with 2 when
     * the player is paused and 3 when it is not, and clears the pending flag.
     */
    fun refreshMediaSession() {
        if (mediaSessionPendingStart) {
            mediaSessionPendingStart = false
            MediaSessionManager.instance.sendMetadata(mMetaData, if (LocalPlayer.isPaused) 2 else 3)
        }
    }

    private fun playRecommandVoice() {
        debugSelf("playRecommandVoice")
        mCurrentPlayingItem?.let {
            queryVoiceDetailAndPlay()
        } ?: run {
            errorSelf("playRecommandVoice,mCurrentPlayingItem == null")
        }
    }

    fun addWatcher(watcher: (success: Boolean) -> Unit) {
        watchers.add(watcher)
    }

    fun removeWatcher(watcher: (success: Boolean) -> Unit) {
        watchers.remove(watcher)
    }

    /**
     * The voice's cover is preferred and the item's cover is the fallback. Both are turned into
     * thumbnail URLs. The result also serves as the key that checkCoverAndPlay and
     * blurProgramCover compare, to drop work for a voice that is no longer current. It is "" when
     * there is neither a voice nor an item.
     */
    fun getProgramCover(): String {
        val voiceInfo = voiceInfoLiveData.value
        if (voiceInfo != null) {
            val coverFile: String? = voiceInfo.coverFile
            if (!coverFile.isNullOrEmpty()) {
                val cover = ImageUrlHelper.buildThumbUrl(voiceInfo.coverFile)
                debugSelf("getProgramCover1:$cover")
                return cover
            }
        }
        val item = mCurrentPlayingItem
        if (item == null) {
            errorSelf("getProgramCover,mCurrentPlayingVoiceInfoPojo and mCurrentPlayingItem is null")
            return ""
        }
        val cover = ImageUrlHelper.buildThumbUrl(item.coverFile)
        infoSelf("getProgramCover2:$cover")
        return cover
    }

    /**
     * Fetches with an empty performance value and clears the tag before storing the result, so the
     * page replaces the cached list instead of being appended to it. A failure leaves the old
     * cache untouched and posts a network error.
     */
    fun refreshFirstPage(
        selectTag: String,
        result: ((success: Boolean) -> Unit)?
    ) {
        mNextPageLoader.loadNextPage(selectTag, "") { success, recommandList, tag, performance ->
            infoSelf("refreshFirstPage success=$success,tag=$tag,performance=$performance,size=${recommandList.size}")
            if (success) {
                //需要清除之前的
                RecommendCache.clearTag(selectTag)
                RecommendCache.putNextPageData(selectTag, recommandList.toMutableList())
                RecommendCache.putNextPerformance(tag, performance)
            } else {
                EventPoster.postNetworkError(selectTag)
            }
            result?.invoke(success)
        }
    }

    override fun onCleared() {
        super.onCleared()
        debugSelf("onCleared")
        // Cancels every pending runnable on the main-thread handler, including the
        // self-rescheduling listen-time upload and the delayed next and start runnables.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun getMicroEnable() {
        quickLaunch<String> {
            onSuccess(MicroEnableSuccessHandler(this, this@MainViewModel2))
            onFail(MicroEnableFailureHandler(this@MainViewModel2, this))
            request {
                mRepository.getNormalConf("3")
            }
        }
    }

    /**
     * The config callback sets the prefetch threshold and supplies the tag to load. Only the
     * success flag, the list and the tag are passed on to result; the performance value of the
     * loaded page is dropped.
     */
    fun queryRecommendList(
        performance: String = "{\"pageNo\":1}",
        ignoreError: Boolean = false,
        result: ((success: Boolean, recommandList: List<RecommandItem>?, tag: String) -> Unit)? = null
    ) {
        debugSelf("getRecommandList,performance=$performance")

        mNextPageLoader.getConfig2 { threshold, recommendTag ->
            infoSelf("currentTag is $recommendTag")
            prefetchThreshold = threshold
            if (needFirstPlay) {
                mCurrentPlayingTag = recommendTag
                mSelectTag = recommendTag
            }
            loadNextPage(recommendTag, ignoreError) { success, recommandList, tag, _ ->
                result?.invoke(success, recommandList, tag)
            }
        }
    }

    /**
     * Only a tag equal to the bare list prefix gets the current voice's podcastId appended. Tags
     * that already carry an id, and all other tags, are returned unchanged.
     */
    val playingTag: String
        /**
         * 获取当前播放的Tag
         */
        get() {
            val currentTag = mCurrentPlayingTag
            if (currentTag == "TAG_PODCAST_VOICE_LIST_") {
                return currentTag + voiceInfoLiveData.value?.podcastInfo?.podcastId
            }
            infoSelf("getPlayingTag:$currentTag")
            return currentTag
        }

    /**
     * The voiceId default is read from the current item at call time. The id is recorded before
     * the request, so only the latest call acts on its response. State 3 is posted, not set, so it
     * is published after the current main-thread work finishes. A voice with a non-zero status is
     * skipped after 1 s, and a paid voice is skipped at once. A failure is reported only for the
     * voice that is still current.
     */
    fun queryVoiceDetailAndPlay(
        voiceId: String = mCurrentPlayingItem?.voiceInfo?.voiceId ?: "",
        autoPlay: Boolean = false
    ) {
        if (mCurrentPlayingItem == null) {
            infoSelf("LoadingToast position is queryVoiceDetailAndPlay")
            showIfNotNull(MainApplication.getContext()?.getString(R.string.loading))//正在获取详细播放数据
            return
        }
        if (VersionState.INSTANCE.hasUpdate()) {
            warnSelf("queryVoiceDetailAndPlay ignore,needUpdate")
            return
        }
        mCurrentPlayingVoiceId = voiceId
        recommandItemLiveData.value = mCurrentPlayingItem
        SensorManager.trackActiveUsers()
        mHandler.post { playStatusChangeResult.value = 3 }
        queryPlayingVoiceDetail(voiceId) { success, voiceInfoPojo ->
            if (success) {
                if (voiceInfoPojo == null) {
                    if (mCurrentPlayingVoiceId == voiceId) {
                        showIfNotNull("节目信息为空")
                    }
                    errorSelf("getVoiceDetail onSuccess, data null")
                } else if (mCurrentPlayingVoiceId != voiceId) {
                    warnSelf("queryPlayingVoiceDetail success,ignore,mCurrentPlayingVoiceId != voiceId")
                } else if (voiceInfoPojo.status != 0) {
                    showIfNotNull("节目已下架为你切换下一首")
                    playStatusChangeResult.value = 1
                    mCurrentPlayingItem = null
                    mHandler.postDelayed({ switchNext() }, 1000)
                    warnSelf("节目已下架为你切换下一首,voiceId=$voiceId")
                } else if (voiceInfoPojo.shouldPay()) {
                    showIfNotNull("跳过付费节目")
                    playStatusChangeResult.value = 1
                    mCurrentPlayingItem = null
                    switchNext()
                    warnSelf("跳过付费节目,voiceId=$voiceId")
                } else {
                    // The detail is cached first, so replays of this voice take the cached path of
                    // queryPlayingVoiceDetail. Saved progress is checked before playUrl, which
                    // arms the seek that runs when the player becomes ready. The history upload
                    // waits one second.
                    PreOptionCache.cacheVoice(voiceInfoPojo)
                    voiceInfoLiveData.value = voiceInfoPojo
                    coverBitmapLoad(getProgramCover())
                    MainEventReporter.reportPlay(voiceInfoPojo.voiceId)
                    LiveEventBus.get().with("EVENT_KEY_RECOMMEND_LIST")
                        .postValue(Recommends(ArrayList<RecommandItem>(), voiceInfoPojo.voiceId))
                    checkHistoryDuration(voiceInfoPojo.voiceId)
                    playUrl(voiceInfoPojo.voiceTrack?.mediaFile ?: "")
                    mHandler.postDelayed({
                        uploadPlayHistory(voiceInfoPojo.podcastInfo?.podcastId ?: "", voiceInfoPojo.voiceId)
                    }, 1000)
                    RecommendCache.addToHistory(voiceInfoPojo)
                    LiveEventBus.get().with("EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS").postValue("TAG_HISTORY")
                    // Resets the shown progress to 0 and "00:00" with the new voice's total time,
                    // so the old voice's position is not displayed while the new one loads.
                    progressChangeResult.value?.let {
                        it.progress = 0
                        it.startDuration = "00:00"
                        it.endDuration = TimeUtils.formatSecondsAsTime(voiceInfoPojo.duration)
                        progressChangeResult.value = it
                        debugSelf("progressChangeResult=$it")
                    }
                }
            } else if (mCurrentPlayingVoiceId == voiceId) {
                EventPoster.postNetworkError(mCurrentPlayingTag)
                mHandler.post { playStatusChangeResult.value = 1 }
            }
        }
    }

    /**
     * 有未播完的历史进度时记录下来用于恢复
     */
    private fun checkHistoryDuration(voiceId: String) {
        val record = PlayProgressCache.getEntryByVoiceId(voiceId)
        val progress = record?.progress ?: 0
        if (progress in 1..99) {
            if (record != null) {
                infoSelf("chackHistoryDuration,voiceId=$voiceId,duration = $record")
                setLastPlayingRestore(true)
                lastPlayingInfo = ProgressInfo2(
                    progress,
                    record.startDuration,
                    record.endDuration,
                    "",
                    "",
                    voiceId,
                    "",
                    ""
                )
            }
        }
    }

    /**
     * Turns auto play back on before starting the URL, which undoes an earlier pausePlay(false).
     */
    fun playUrl(url: String) {
        canAutoPlay = true
        LocalPlayer.play(url)
        infoSelf("audio play trigger leaveRoom!")
    }

    /**
     * Stores the item as a one-item page under the "AnotherVoice" tag, with the performance value
     * "NO_MORE_PAGE". switchTag then finds cached data and plays index 0, and at the end of that
     * one item switchNext sees no further page.
     */
    fun playAnotherVoice(anotherItem: RecommandItem) {
        val list: MutableList<RecommandItem> = ArrayList()
        list.add(anotherItem)
        RecommendCache.putNextPageData("AnotherVoice", list)
        RecommendCache.putNextPerformance("AnotherVoice", "NO_MORE_PAGE")
        switchTag("AnotherVoice")
    }

    /**
     * Builds the item the same way getLastPlayingVoice does and arms the restore, then plays it as
     * a one-item list. Nothing happens when lastPlayingInfoLiveData is empty.
     */
    fun playLastPlayingVoice() {
        debugSelf("playLastPlayingVoice 0:${lastPlayingInfoLiveData.value}")
        val lastPlayProgressInfo = lastPlayingInfoLiveData.value
        if (lastPlayProgressInfo != null) {
            val voiceInfo = VoiceInfoPojo()
            voiceInfo.voiceId = lastPlayProgressInfo.voiceId
            voiceInfo.name = lastPlayProgressInfo.name
            voiceInfo.coverFile = lastPlayProgressInfo.coverFile
            voiceInfo.duration = TimeUtils.parseMinutesToSeconds(lastPlayProgressInfo.endDuration)

            val item = RecommandItem(
                lastPlayProgressInfo.podcastId,
                lastPlayProgressInfo.podcastName,
                lastPlayProgressInfo.coverFile,
                lastPlayProgressInfo.shortIntro,
                lastPlayProgressInfo.shortIntro,
                voiceInfo
            )
            lastPlayingInfo = lastPlayProgressInfo
            setLastPlayingRestore(true)
            debugSelf("playLastPlayingVoice:${item},lastPlayingInfo=${lastPlayingInfo}")
            playAnotherVoice(item)
        }
    }

    /**
     * When the voice is not the one playing, this reports (true, null) and leaves the LiveData
     * alone. A status of 0 fills in names, intro and cover from the podcast info; any other status
     * is only copied onto the item. Follow state, mark state and follow count are then published,
     * defaulting to false, false and 0.
     */
    fun updatePlayingItem(
        voiceInfoPojo: VoiceInfoPojo?,
        result: ((Boolean, VoiceInfoPojo?) -> Unit)? = null
    ) {
        if (mCurrentPlayingVoiceId != voiceInfoPojo?.voiceId) {
            result?.invoke(true, null)
            return
        }
        if (voiceInfoPojo != null && voiceInfoPojo.voiceId == mCurrentPlayingItem?.voiceInfo?.voiceId) {
            debugSelf(
                "update mCurrentPlayingItem,voiceName=${voiceInfoPojo.name}" +
                        ",podcastName=${voiceInfoPojo.podcastInfo?.name}" +
                        ",shortIntro=${voiceInfoPojo.podcastInfo?.shortIntro}" +
                        ",coverFile=${voiceInfoPojo.podcastInfo?.coverFile}"
            )
            if (voiceInfoPojo.status == 0) {
                updateFirstPlayingVoiceName(voiceInfoPojo)
                voiceInfoPojo.podcastInfo?.name?.let { mCurrentPlayingItem?.name = it }
                voiceInfoPojo.podcastInfo?.shortIntro?.let { mCurrentPlayingItem?.shortIntro = it }
                voiceInfoPojo.podcastInfo?.coverFile?.let { mCurrentPlayingItem?.coverFile = it }
            } else {
                mCurrentPlayingItem?.voiceInfo?.status = voiceInfoPojo.status
            }
        }
        result?.invoke(true, voiceInfoPojo)
        subscribeLiveData.value = voiceInfoPojo?.isFollow ?: false
        collectLiveData.value = voiceInfoPojo?.isMark ?: false
        followNumLiveData.value = voiceInfoPojo?.podcastInfo?.totalFollowNum ?: 0
    }

    /**
     * 获取节目详情
     */
    fun queryPlayingVoiceDetail(
        voiceId: String = mCurrentPlayingVoiceId,
        callback: ((Boolean, VoiceInfoPojo?) -> Unit)? = null
    ) {
        if (voiceId.isEmpty()) {
            warnSelf("queryPlayingVoiceDetail,voiceId=$voiceId")
            callback?.invoke(false, null)
            return
        }
        if (PreOptionCache.hasCachedVoice(voiceId)) {
            //处理cache中的数据
            infoSelf("preload cache contained target voiceId $voiceId")
            val cacheVoice = PreOptionCache.getCachedVoice(voiceId)
            //更新播放器信息
            updatePlayingItem(cacheVoice, callback)

            if (cacheVoice != null) {
                mNextPageLoader.queryProgramDetail(
                    cacheVoice.podcastInfo?.podcastId ?: "",
                    cacheVoice.voiceId
                ) { _, refreshVoiceInfoPojo ->
                    infoSelf("queryProgramDetail->updateStatus")
                    updatePlayingItem(refreshVoiceInfoPojo)
                }
            }
        } else {
            val recommandItem = mCurrentPlayingItem
            if (recommandItem != null) {
                infoSelf("queryPlayingVoiceDetail,voiceId=$voiceId,recommandItem=$recommandItem")
                quickLaunch<VoiceInfoPojo> {
                    onSuccess {
                        callback?.invoke(true, it)
                    }
                    onFail { code, message ->
                        callback?.invoke(false, null)
                    }
                    request {
                        mRepository.getVoiceDetail(recommandItem.podcastId, voiceId)
                    }
                }
            }
        }
    }

    /**
     * Does nothing if offline or already playing. Otherwise it resumes a paused player, or replays
     * the last URL the player held, or fetches the current item's detail and starts from there.
     */
    fun startPlay() {
        if (checkNetworkAvailable() && !LocalPlayer.isPlaying()) {
            canAutoPlay = true
            if (LocalPlayer.isPaused) {
                DashBoardManager.resumePlayback()
                LocalPlayer.start()
                reportMediaSessionState(true)
                return
            }
            if (!checkNetworkAvailable()) {
                return
            }
            if (LocalPlayer.url.isNotEmpty()) {
                infoSelf("play:${LocalPlayer.url}")
                LocalPlayer.play(LocalPlayer.url)
                return
            }
            queryVoiceDetailAndPlay()
        }
    }

    /**
     * Checks the network without posting an error. Unlike startPlay, it does nothing when the
     * player is idle with no URL, and it reports the media session before restarting the player.
     */
    fun resumePlay() {
        if (!checkNetworkAvailable(ignoreError = true)) {
            return
        }
        canAutoPlay = true
        infoSelf("resumePlay,canAutoPlay=$canAutoPlay")
        if (LocalPlayer.isPaused) {
            DashBoardManager.resumePlayback()
            reportMediaSessionState(true)
            LocalPlayer.start()
            return
        }
        if (!LocalPlayer.isPlaying() && LocalPlayer.url.isNotEmpty()) {
            infoSelf("just start play:${LocalPlayer.url}")
            playUrl(LocalPlayer.url)
        }
    }

    /**
     * 播放器已准备好（与 seekTo 同一判断）
     */
    fun isPlayerReady(): Boolean = (playStatusChangeResult.value ?: 1) >= 4

    fun stopPlay() {
        LocalPlayer.stop()
    }

    /**
     * Ignored until the last published player state is at least 4; a missing state counts as 1.
     */
    fun seekTo(position: Int) {
        if ((playStatusChangeResult.value ?: 1) < 4) {
            warnSelf("seekTo,ignore,playStatusChangeResult=${playStatusChangeResult.value}")
            return
        }
        infoSelf("seekTo,,playStatusChangeResult=${playStatusChangeResult.value}")
        LocalPlayer.seekTo(position)
    }

    fun seekToDuration(position: Int) {
        if ((playStatusChangeResult.value ?: 1) < 4) {
            warnSelf("seekToDuration,ignore,playStatusChangeResult=${playStatusChangeResult.value}")
            return
        }
        LocalPlayer.seekToDuration(position)
    }

    /**
     * Seconds use integer arithmetic. For example, 50 s of 200 s plus 15 gives a target of 65 s,
     * and progress 65 * 100 / 200 = 32. Progress is capped at 100, but the seek target is not
     * limited to the total length, and this seek does not check the player state.
     */
    fun seekForward(seconds: Int) {
        val current = LocalPlayer.getCurrentPosition() / 1000
        val total = LocalPlayer.getDuration() / 1000
        infoSelf("seekToPre15,duration=$current")
        val target = current + seconds
        val targetMillis = target * 1000
        LocalPlayer.seekToDuration(targetMillis)
        progressChangeResult.value?.let {
            it.progress = if (total > 0) target * 100 / total else 0
            if (it.progress > 100) {
                it.progress = 100
            }
            it.startDuration = TimeUtils.formatMillisAsTime(targetMillis)
            progressChangeResult.value = it
        }
    }

    /**
     * The target is floored at 0. For example, 10 s minus 15 seeks to 0 and sets progress 0. With
     * a total of 0 the progress is also set to 0.
     */
    fun seekBackward(seconds: Int) {
        val current = LocalPlayer.getCurrentPosition() / 1000
        val total = LocalPlayer.getDuration() / 1000
        infoSelf("seekToPre15,duration=$current")
        val target = if (current < seconds) 0 else current - seconds
        val targetMillis = target * 1000
        LocalPlayer.seekToDuration(targetMillis)
        progressChangeResult.value?.let {
            it.progress = if (total > 0) target * 100 / total else 0
            if (it.progress < 0) {
                it.progress = 0
            }
            it.startDuration = TimeUtils.formatMillisAsTime(targetMillis)
            progressChangeResult.value = it
        }
    }

    /**
     * 播放器当前进度，未开始播放时返回0
     */
    fun getPlayPosition(): Int {
        if ((playStatusChangeResult.value ?: 1) < 4) {
            warnSelf("getDuration,ignore,playStatusChangeResult=${playStatusChangeResult.value}")
            return 0
        }
        return LocalPlayer.getCurrentPosition()
    }

    fun getTotalDuration(): Int {
        if ((playStatusChangeResult.value ?: 1) < 4) {
            warnSelf("getDuration,ignore,playStatusChangeResult=${playStatusChangeResult.value}")
            return 0
        }
        return LocalPlayer.getDuration()
    }

    /**
     * 检查上次播放的VoiceInfo
     */
    fun checkLastPlayingInfo() {
        val progressInfo = getLastProgressInfo()
        if (progressInfo != null) {
            lastPlayingInfoLiveData.value = progressInfo
            infoSelf("checkLastPlayingInfo:$progressInfo")
            if (LoginManager.isLoggedIn) {
                mLastPlayHelper.syncLastPlayItem(progressInfo.voiceId) { needSync, info ->
                    infoSelf("mLastPlayHelper,needSync$needSync progressInfo:$info")
                    if (needSync) {
                        infoSelf("need sync item of phone:$info")
                        LiveEventBus.get().with("EVENT_NEED_SYNC_PHONE_ITEM").postValue(info)
                    }
                }
            }
        }
    }

    /**
     * The list is copied, so changes to the source cache list do not change the one being played.
     */
    private fun setPlayingList(list: List<RecommandItem>) {
        val playingList = ArrayList<RecommandItem>()
        playingList.addAll(list)
        mPlayingList = playingList
    }

    /**
     * A missing application context counts as online. When offline, a network error is posted for
     * the playing tag unless ignoreError is set, and false is returned.
     */
    fun checkNetworkAvailable(ignoreError: Boolean = false, needToast: Boolean = false): Boolean {
        val application = MainApplication.getContext()
        if (application != null && !application.isNetworkConnected()) {
            if (!ignoreError) {
                EventPoster.postNetworkError(mCurrentPlayingTag)
            }
            if (needToast) {
                showIfNotNull("")
            }
            errorSelf("checkNetworkAvailable = false")
            return false
        }
        return true
    }

    /**
     * 定时上传收听时长
     */
    private fun uploadListenerTimeTiming() {
        if (LoginManager.isLoggedIn) {
            val listenerList = ArrayList<ReportListenTimeItemVo>()
            for (item in mListenTimeReportMap.values) {
                item.processSecond = getPlayPosition() / 1000
                listenerList.add(item)
            }

            mListenTimeReportMap.clear()
            if (listenerList.size == 0) {
                warnSelf("uploadListenerTimeTiming,size=0,ignore")
            } else {
                infoSelf("uploadListenerTimeTiming,upload=$listenerList")
                quickLaunch<String> {
                    onSuccess {
                    }
                    onFail { code, message ->
                    }
                    request {
                        mRepository.reportListenTime(listenerList)
                    }
                }
            }
        } else {
            infoSelf("uploadListenerTimeTiming,isLoginEd false,ignore")
        }
        mHandler.postDelayed({
            uploadListenerTimeTiming()
        }, listenTimeInterval)
    }

    /**
     * Reads the stored texts before the config query and again in its callback, and treats any
     * difference as an update that requests the dialog on the next launch. When both texts were
     * empty beforehand, nothing is flagged. A privacy change is checked before a service change,
     * and only one of the two is ever reported.
     */
    fun checkPrivacyUpdate() {
        val oldPrivacyContent = getMmkvValue("privacy_content", "")
        val oldServiceContent = getMmkvValue("service_content", "")
        infoSelf("checkPrivacyUpdate oldPrivacyContent not empty: ${oldPrivacyContent.length > 0},oldServiceContent not empty:${oldServiceContent.length > 0}")
        mLoginVm.queryNormalConfig { success ->
            infoSelf("checkPrivacyUpdate success:$success")
            if (success) {
                if (oldPrivacyContent.isEmpty() && oldServiceContent.isEmpty()) {
                    infoSelf("oldPrivacyContent isEmpty,no update")
                    return@queryNormalConfig
                }
                if (getMmkvValue("privacy_content", "") != oldPrivacyContent) {
                    infoSelf("checkPrivacyUpdate 隐私协议有更新")
                    putMmkvValue("show_privacy_dialog", true)
                    showIfNotNull("隐私协议有更新 下次启动弹窗")
                    return@queryNormalConfig
                }
                if (getMmkvValue("service_content", "") != oldServiceContent) {
                    infoSelf("checkPrivacyUpdate 服务协议有更新")
                    putMmkvValue("show_privacy_dialog", true)
                    showIfNotNull("服务协议有更新 下次启动弹窗")
                }
            }
        }
    }

    /**
     * A stored login time of 0 skips everything. An age over Constants.LOGIN_OUT_OF_DATE_TIME logs
     * out and refreshes follow and mark state. A logged-out state with a user still shown clears
     * the shown user. With no cached details, it fetches them and then queries the voice again.
     * Otherwise the cached user is published.
     */
    fun checkLoginInfo() {
        val lastLoginTime = getMmkvValue("last_login_time", 0L)
        if (lastLoginTime == 0L) {
            warnSelf("return,checkLoginOutOfDate,loginTime=$lastLoginTime")
            return
        }
        val hasLoginTime = System.currentTimeMillis() - lastLoginTime
        infoSelf("hasLoginTime=$hasLoginTime")

        if (hasLoginTime > Constants.LOGIN_OUT_OF_DATE_TIME) {
            LoginManager.logout()
            userDetailLiveData.value = null//用于更新ui
            updatePlayingItem(voiceInfoLiveData.value)
            return
        }
        if (!LoginManager.isLoggedIn && userDetailLiveData.value != null) {
            userDetailLiveData.value = null//用于更新ui
            updatePlayingItem(voiceInfoLiveData.value)
            return
        }
        if (LoginManager.cachedUserDetail == null) {
            getUserInfoDetail {
                queryPlayingVoiceDetail()
            }
            return
        }
        if (userDetailLiveData.value != LoginManager.cachedUserDetail) {
            userDetailLiveData.value = LoginManager.cachedUserDetail
        }
    }

    fun getRecommandTag() {
        quickLaunch<List<RecommandTag>> {
            // RecommandTagSuccess and RecommandTagFailure receive this view model and the launch
            // scope, in that order for success and the reverse for failure.
            onSuccess(RecommandTagSuccess(this@MainViewModel2, this))
            onFail(RecommandTagFailure(this, this@MainViewModel2))
            request {
                mRepository.getRecommendTags()
            }
        }
    }

    fun preLoadTagInfo(list: List<RecommandTag>) {
        // Runs on the Default dispatcher and calls the three-argument preLoadTagInfo with a
        // mutable copy of the tags and a new IntRef.
        viewModelScope.launch(Dispatchers.Default) {
            preLoadTagInfo(list.toMutableList(), Ref.IntRef(), this@MainViewModel2)
        }
    }

    /**
     * Works only where ChannelManager reports blur support or XpG3. The cover check runs on a
     * background thread, so the drawable is published with postValue. Work for a cover that no
     * longer matches the current voice is dropped.
     */
    fun blurProgramCover(drawable: Drawable?, programCover: String) {
        if (!ChannelManager.isSupportBlurBg() && !ChannelManager.isXpG3()) {
            debugSelf("blurProgramCover,ignore not Support BlurBg")
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            if (programCover == getProgramCover()) {
                coverDrawableLiveData.postValue(drawable)
                BlurProgramCoverTask(drawable, programCover, this@MainViewModel2).run()
            }
        }
    }

    /**
     * 封面已缓存，同步给媒体会话
     */
    fun notifyCoverChanged() {
        PlayingInfoCache.programCover = PlayerStateCache.getCurrentTitle()
        PlayingInfoCache.programCoverBitmap = PlayerStateCache.getCover()
        checkCoverAndPlay()
    }

    /**
     * Defaults to the voice that is playing and does nothing for an empty id. On success the page
     * of comments is published as one value.
     */
    fun getProgramComments(voiceId: String = mCurrentPlayingVoiceId) {
        if (voiceId.isEmpty()) {
            warnSelf("getProgramComments,voiceId empty")
            return
        }
        quickLaunch<PageInfo<List<Comment>>> {
            onSuccess {
                commentsLiveData.value = it
            }
            onFail { code, message ->
                this@MainViewModel2.errorSelf("getProgramComments,voiceId=$voiceId,code=$code,message=$message")
            }
            request {
                ListRepository().getComments2(voiceId, "")
            }
        }
    }

    /**
     * A failure gives the caller (false, empty list), never null. Success handling is done by
     * LiveListSuccessHandler, which receives the caller's result callback.
     */
    fun requestLiveList(result: ((Boolean, List<LiveInfo>?) -> Unit)?) {
        debugSelf("requestLiveList")
        quickLaunch<PageInfo<List<LiveInfo>>> {
            onSuccess(LiveListSuccessHandler(this, this@MainViewModel2, result))
            onFail { code, message ->
                result?.invoke(false, ArrayList())
            }
            request {
                liveListRequest(this@MainViewModel2)
            }
        }
    }

    /**
     * Sends the podcast and voice ids to the history endpoint, and ignores both success and
     * failure.
     */
    fun uploadPlayHistory(podcastId: String, voiceId: String) {
        debugSelf("uploadPlayHistory,podcastId=$podcastId,voiceId=$voiceId")
        quickLaunch<String> {
            onSuccess {
            }
            onFail { code, message ->
            }
            request {
                mRepository.uploadHistory(podcastId, voiceId)
            }
        }
    }

    /**
     * 获取标签下的推荐列表
     */
    fun getRecommandTagDetail(
        tag: String,
        performance: String = "",
        result: ((success: Boolean, recommandList: List<RecommandItem>?, tag: String, performance: String) -> Unit)?
    ) {
        debugSelf("getRecommandTagDetail,tag=$tag,performance=$performance")
        mNextPageLoader.getRecommandTagDetail(tag, performance) { success, recommandList, requestTag, nextPerformance ->
            result?.invoke(success, recommandList, requestTag, nextPerformance)
        }
    }
}
