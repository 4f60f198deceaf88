/*
 * Shows one live voice room as a dialog fragment, with its title, speaker grid, listener count,
 * public message list and the controls for raising a hand, speaking and muting. Room state lives
 * in a LiveViewModel held in the companion's static viewModel2, so it outlives any single fragment
 * and is shared with the static helpers. initView creates that view model when it is absent, and
 * initData subscribes this fragment to its streams and to LiveEventBus keys. Those callbacks feed
 * updateRole, updateAnchorList and updateSpeakers, and LiveRoomCache keeps ended-live marks,
 * hand-raise times and the current speakers. Raising a hand runs requestUpSeat, then a login
 * check, the record permission, a confirm dialog with a countdown, and finally the join. Leaving
 * goes through exitRoom, which either ends the session via leaveRoom or, after the minimize
 * button, only dismisses the dialog.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.live.Anchor
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.MiniPlayerSwitch
import com.zentezo.smartlife.lizhicar.bean.live.PodCast
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.dokit.DokitHarmonyVoiceControlDialog
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.live.data.MsgContent15
import com.zentezo.smartlife.lizhicar.live.data.MsgContent18
import com.zentezo.smartlife.lizhicar.live.rtc.LiveSdkManager
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.FadingEdgeRecyclerView
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
import com.zentezo.smartlife.lizhicar.voice.VoiceControlManager
import com.permissionx.guolindev.PermissionX
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 *直播间详情页面
 */
@SensorsDataFragmentTitle(title = "直播间页")
class LiveRoomFragment : BaseVMDialogFragment<LiveViewModel>(), OnItemClickListener,
    OnItemChildClickListener, IMediaSessionListener {
    /**
     * Created on the first anchor list by updateAnchorList, with this fragment as item and child
     * click listener; later lists reach it through replaceData.
     */
    private var anchorAdapter: LiveAnchorAdapter? = null
    /**
     * Room being shown. newInstance sets it through setLiveData before show, switchRoom replaces
     * it, and title, podcast, anchor and audience updates are written into it in place.
     */
    internal var liveData: LiveData? = null

    /**
     * Lifecycle-bound handler for all delayed work here: key debouncing, seat retries, speaker
     * clearing and reload. exitRoom removes everything queued on it.
     */
    private val handlerLazy = lazy { LifecycleHandler(this) }
    private val msgAdapterLazy = lazy { PublicMsgAdapter() }

    /**
     * Read once when the fragment object is built, so it is whichever activity MainApplication
     * held as current at that moment. Dialogs, login and layout managers all use it.
     */
    private var activity: AppCompatActivity? = MainApplication.mCurrentActivity?.get()

    private val isRequestingLiveRoom = AtomicBoolean(false)

    //本地是否已经上麦
    private var hasActiveMic: Boolean = false

    //是否要求进入直播后立刻举手
    private var autoEnter: Boolean = false

    //倒计时 disposable
    private var countDownDisposable: Disposable? = null

    //确认框
    private var confirmDialog: Dialog? = null

    private var joinPending = false

    //已经隐藏了dialog
    private var dialogHidden: Boolean = false

    //是否直播结束
    private var liveEnded: Boolean = false

    /**
     * Does no switching when LiveRoomCache already holds a state for the id, and treats the room
     * as ended instead. Otherwise it stores the data, resets liveEnded, and blanks the title,
     * anchor list, end panel and controls. It then posts showRoomInfo to the handler, so the new
     * content is filled in on a later main-thread pass after the reset. showToastNotInLive only
     * adds a second toast on the ended path, because onLiveEnded already shows one.
     */
    private fun switchRoom(liveData: LiveData, showToastNotInLive: Boolean = false) {
        //直播间曝光
        VoiceLiveReporter.reportLiveExposure()

        //如果直播列表已经知道是直播结束了，就不再继续了
        if (LiveRoomCache.containsState(liveData.channelId.toLong())) {
            Logger2.warnSelf(
                this@LiveRoomFragment,
                "switchRoom,liveEnd,id=${liveData.channelId}"
            )
            onLiveEnded(liveData.channelId.toLong())
            if (showToastNotInLive) {
                toast("直播已结束")
            }

            return
        }

        //先刷新界面
        this.liveData = liveData
        liveEnded = false
        Logger2.infoSelf(this, "switchRoom,data=$liveData")
        //清空状态
        view?.findViewById<TextView>(R.id.tvLiveTitle)?.makeGone()
        view?.findViewById<RecyclerView>(R.id.mRvAnchorList)?.makeGone()
        view?.findViewById<ConstraintLayout>(R.id.clLiveEnd)?.makeGone()
        hideControlButtons()
        view?.findViewById<TextView>(R.id.tvLiveTitle)?.text = ""

        handlerLazy.value.post { showRoomInfo(liveData) }
        // Writes true to the can_show_live_dialog MMKV entry on each successful switch; nothing in
        // this class reads it.
        putMmkvValue("can_show_live_dialog", true)
    }

    //显示页面的具体信息
    private fun showRoomInfo(liveData: LiveData) {
        // Falls back to a placeholder title when the title is empty, then passes the channel id to
        // the view model. Kotlin's toLong throws on a non-numeric id. A user who is not logged in
        // gets updateRole(null) at once, which shows the no-role controls without waiting for a
        // role update.
        view?.findViewById<TextView>(R.id.tvLiveTitle)?.text = if (liveData.title.isEmpty()) "无房间主题" else liveData.title
        view?.findViewById<TextView>(R.id.tvLiveTitle)?.makeVisible()
        view?.findViewById<RecyclerView>(R.id.mRvAnchorList)?.makeGone()
        viewModel2?.switchRoom(liveData.channelId.toLong())

        if (!LoginManager.isLoggedIn) {
            updateRole(null)
        }

    }

    //---------------- 按键相关----------------------------------------------------------------------------------------//
    /**
     * 处理按键
     */
    private fun handleKeyEvent(keyCode: Int) {
        // Routes media-session key codes to three runnables. Each branch removes its pending
        // runnable and posts it again 500 ms later, so a burst of same-kind presses yields one
        // action 500 ms after the last press. Codes 6 and 85 toggle through stopRunnable, 2 and
        // 127 pause, and 126 resumes. Code 1003 exits immediately, and any other code is ignored.
        Logger2.infoSelf(this, "LiveRoomFragment,handleKeyEvent.keyCode=$keyCode")
        when (keyCode) {
            6,
            85 -> {
                Logger2.infoSelf(this, "todo：暂停或者继续播放")
                handlerLazy.value.removeCallbacks(stopRunnable)
                handlerLazy.value.postDelayed(stopRunnable, 500)
            }
            2,
            127 -> {
                Logger2.infoSelf(this, "todo：暂停播放")
                handlerLazy.value.removeCallbacks(pauseRunnable)
                handlerLazy.value.postDelayed(pauseRunnable, 500)
            }
            126 -> {
                Logger2.infoSelf(this, "todo：继续播放")
                handlerLazy.value.removeCallbacks(resumeRunnable)
                handlerLazy.value.postDelayed(resumeRunnable, 500)
            }
            1003 -> {
                exitRoom()
            }
            else -> {
                return
            }
        }

    }

    //直播结束：记录状态，刷新直播列表并退出直播间
    private fun onLiveEnded(liveId: Long = viewModel2?.liveId ?: 0L) {
        // The id defaults to the view model's current live id, or 0 when there is no view model.
        // Writes true for that id into LiveRoomCache's state map and sets liveEnded, which makes
        // updateRole hide every control. The list refresh goes out through LiveEventBus before
        // exitRoom closes the dialog.
        LiveRoomCache.getStateMap()[liveId] = true
        liveEnded = true
        toast("直播已结束")
        LiveEventBus.get().with("EVENT_REFRESH_LIVE_LIST").postValue("")
        exitRoom()
    }

    //隐藏控制按钮
    private fun hideControlButtons() {
        // Hides all four control views: the seat button, the hands-up view, and the speaking and
        // muted panels. Used on a room switch and whenever interaction is off or the live has
        // ended.
        Logger2.debugSelf(this, "hideControlButton")
        updateSeatButton(false)
        updateHandsUpView(false)
        view?.findViewById<LinearLayout>(R.id.llSaying)?.makeGone()
        view?.findViewById<LinearLayout>(R.id.llMute)?.makeGone()
    }

    /**
     * 更新列表
     */
    private fun onAnchorListChanged(list: List<AnchorItem>?) {
        Logger2.infoSelf(this, "麦位更新：" + list?.size)
        // A non-null empty anchor list, or a live already known to have ended, is treated as
        // the live having ended.
        if (!LiveRoomCache.containsState(viewModel2?.liveId ?: 0L) && !(list != null && list.size == 0)) {
            updateAnchorList(list!!)
        } else {
            onLiveEnded()
        }
    }

    /**
     * 主播数量数据有变化
     */
    private fun onAnchorCountChanged(list: List<AnchorItem>?) {
        // Observes the same anchorItemsData stream as onAnchorListChanged but changes no views. It
        // copies the count and a reduced Anchor list (uid, name, an empty string, portrait) into
        // the current LiveData, the same object the minimize button sends with MiniPlayerSwitch.
        getLiveData()?.let {
            it.anchorCount = list!!.size
            it.anchorList = list.map { a -> Anchor(a.lizhiUid, a.name, "", a.portrait) }
        }
    }

    /**
     * 观众数量数据有变化
     */
    private fun onAudienceChanged(count: LiveAudience) {
        // Stores the total in the current LiveData and rewrites the listener count label.
        Logger2.infoSelf(this, "get audience count,size is" + count.totalAudienceCount)
        getLiveData()?.userCount = count.totalAudienceCount
        view?.findViewById<TextView>(R.id.tvListenNum)?.text =
            "${count.totalAudienceCount}人正在收听..."
    }

    /**
     * LiveInfo
     */
    private fun onLiveInfoChanged(data: LiveInfo) {
        // Status 2 is handled as an ended live and stops processing here. Otherwise the title is
        // reassigned only when it differs, and podcast info is requested by linkId. The anchor
        // label then shows linkName, and the LiveData's title and podcastInfo are refreshed; the
        // subscribe actions later read podcastInfo.id.
        Logger2.infoSelf(this, "mLiveInfoLiveData:$data")
        //如果已经结束了,直接结束
        if (data.status == 2) {
            onLiveEnded(data.id)
            return
        }
        if (view?.findViewById<TextView>(R.id.tvLiveTitle)?.text != data.title) {
            view?.findViewById<TextView>(R.id.tvLiveTitle)?.text = data.title
        }

        val podcastId: Long = data.linkId
        viewModel2?.podCastViewModel?.getPodCastInfo(podcastId.toString())
        view?.findViewById<TextView>(R.id.tvAnchorName)?.text = data.linkName
        getLiveData()?.let {
            it.title = data.title
            it.podcastInfo = PodCast(data.linkId.toString(), data.linkName)
        }
    }


    /**
     * 被主播踢了
     */
    private fun onKickedOff(info: KeepAliveInfo) {
        // Only an explicit true counts, since kickOff is nullable. The user is told, and exitRoom
        // then leaves the session through leaveRoom unless the dialog had been minimized.
        if (info.kickOff == true) {
            Logger2.infoSelf(
                this@LiveRoomFragment,
                "kickedOff ,leave room right now"
            )
            toast(getString(com.zentezo.smartlife.lzbk.car.R.string.tips_kicked_off))
            exitRoom()
        }
    }

    //被管理禁言
    private fun onMuteByManager(data: String) {
        // The message text is ignored. The mic is switched off through the view model, and the
        // panel flips to the muted control.
        resetSpeakState()
    }

    /**
     * 上麦状态
     */
    private fun onHandsUpChanged(reqId: Long) {
        // Driven by liveIdData. An existing anchor join is only logged, and processing continues.
        // The countdown event gets true, hasActiveMic is cleared, the current time is stored under
        // reqId in LiveRoomCache's time map, and updateRole redraws with the last known role.
        if (viewModel2?.isAnchorJoin == true) {
            Logger2.warnSelf(this, "has hands up and ignore it")
        }
        //取消倒计时显示
        LiveEventBus.get().with("KEY_CACHE_COUNT_DOWN_TIME", Boolean::class.java).postValue(true)

        hasActiveMic = false
        //存储结果
        LiveRoomCache.getTimeMap()[reqId] = System.currentTimeMillis()

        //上麦相关显示
        updateRole()
    }

    /**
     * 说话人
     */
    private fun onSpeakersChanged(list: List<SpeakerState>) {
        updateSpeakers(list)
    }

    /**
     * 上麦状态
     */
    private fun onActiveMicChanged(activeMic: Boolean) {
        // Fed by the view model's leaveRoomResult stream. Only true acts: it sets hasActiveMic,
        // posts false to the countdown event and refreshes the role controls. A false value is
        // only logged.
        Logger2.infoSelf(this, "mActiveMicLiveData:$activeMic")
        if (activeMic) {
            hasActiveMic = true
            //取消倒计时显示
            LiveEventBus.get().with("KEY_CACHE_COUNT_DOWN_TIME", Boolean::class.java).postValue(false)
            updateRole()
        }
    }

    /**
     * 上下麦回调数据及 各种角色相关UI改变
     */
    private fun onRoomRoleChanged(bean: AnchorItem?) {
        Logger2.infoSelf(this, "mRoomRoleLiveData:$bean")
        updateRole(bean)
    }

    /**
     * 离线状态更新
     */
    private fun onOfflineChanged(offline: Boolean?) {
        Logger2.infoSelf(this, "mOfflineLiveData:$offline")
        anchorAdapter?.notifyDataSetChanged()
    }


    /**
     * Turns the mic off with micSwitchControl(false) and shows the muted control. Both views are
     * force-unwrapped, so this must only run while the view exists. It is shared by the speaking
     * button and the manager-mute event.
     */
    private fun resetSpeakState() {
        viewModel2?.micSwitchControl(false)
        view?.findViewById<View>(R.id.llSaying)!!.makeGone()
        view?.findViewById<View>(R.id.llMute)!!.makeVisible()
    }

    /**
     * 网络状态
     */
    private fun onNetworkFlagChanged(it: Boolean) {
        // On true it toasts and writes false back, so the flag works as a one-shot. The false
        // write is delivered to this observer too and does nothing.
        if (it) {
            showNetworkError()
            viewModel2?.mNetworkErrorLiveData?.value = false
        }
    }

    /**
     * Asks the view model to pause, then adds the ended toast when the cache holds a state for the
     * current live. It runs only through pauseRunnable after the key debounce.
     */
    private fun pauseLive() {
        Logger2.debugSelf(this, "pauseLive")
        viewModel2?.pauseLive()
        if (LiveRoomCache.containsState(viewModel2?.liveId ?: 0L)) {
            toast("直播已结束")
        }
    }


    /**
     * 关闭直播间
     */
    private fun onCloseRoom(data: MsgContent18) {
        // The close message payload is unused; closing the room is handled as the live ending.
        onLiveEnded()
    }


    /**
     * The runnables are fields so that handleKeyEvent can cancel and repost the same instance.
     */
    private val pauseRunnable = Runnable {
        pauseLive()
    }

    /**
     * Toggles playback with pauseOrResumeLive. Unlike resumeLive, it still toggles when the live
     * is known to have ended and only adds the toast.
     */
    private fun stopLive() {
        viewModel2?.pauseOrResumeLive()

        if (LiveRoomCache.containsState(viewModel2?.liveId ?: 0L)) {
            toast("直播已结束")
        }
    }


    private val stopRunnable = Runnable {
        stopLive()
    }

    /**
     * Refuses to resume an ended live and shows a toast instead. It is also called from onResume
     * when the view model reports a paused live.
     */
    private fun resumeLive() {
        Logger2.debugSelf(this, "resumeLive")
        if (LiveRoomCache.containsState(viewModel2?.liveId ?: 0L)) {
            toast("直播已结束")
            return
        }
        viewModel2?.resumeLive()

    }


    private val resumeRunnable = Runnable {
        resumeLive()
    }

    //公屏消息
    private fun onMessageReceived(data: List<MsgContent15>) {
        // Appends the batch to the public screen adapter and scrolls to the last item, which keeps
        // the newest message in view.
        publicMsgAdapter.addData(data)
        view?.findViewById<FadingEdgeRecyclerView>(R.id.rvLiveMsg)
            ?.scrollToPosition(publicMsgAdapter.itemCount - 1)

    }

    //订阅事件消息
    private fun onSubscribeChanged(subscribed: Boolean) {
        // A subscribed state hides the subscribe button, and any other state shows it. This event
        // comes from LiveEventBus, separately from onSubscribeResult.
        if (subscribed) {
            view?.findViewById<View>(R.id.ifSubscribe)!!.makeGone()
        } else {
            view?.findViewById<View>(R.id.ifSubscribe)!!.makeVisible()
        }
    }

    //订阅结果
    private fun onSubscribeResult(isSuccess: Boolean) {
        // Result of a request from podCastViewModel. Success hides the subscribe button and shows
        // a toast; failure shows the button again.
        if (isSuccess) {
            view?.findViewById<View>(R.id.ifSubscribe)!!.makeGone()
            toast("订阅成功")
        } else {
            view?.findViewById<View>(R.id.ifSubscribe)!!.makeVisible()
        }
    }


    /**
     * isLoginNow is true when the user just logged in through checkLogin's dialog. In that case
     * the channel is rejoined first, and the anchor join is requested in rejoinChannel's callback.
     * Otherwise a user who has not joined the channel gets requestJoinLive with an empty callback,
     * and one already joined goes straight to requestAnchorJoin. With no view model, isJoin ==
     * false is false, and the null check skips the else-branch call.
     */
    private fun joinLiveFromFragment(isLoginNow: Boolean) {
        if (isLoginNow) {
            viewModel2?.rejoinChannel { viewModel2?.requestAnchorJoin() }
        } else {
            //还没进房间就先进房间，否则直接申请上麦
            if (viewModel2?.isJoin == false) {
                Logger2.infoSelf(
                    this@LiveRoomFragment,
                    "mIsJoin false requestJoinLive->"
                )
                viewModel2?.requestJoinLive {}
            } else {
                viewModel2?.requestAnchorJoin()
            }

        }

    }


    /**
     * Handles subscribe and unsubscribe only while a room view model exists. Each goes through
     * checkLogin and uses the podcast id from the current LiveData, or an empty string when it is
     * missing. Other commands are ignored. Any non-NONE command is then reset to NONE on the
     * shared holder, so it is not handled again. The NONE check stops that reset from repeating
     * when it comes back to this observer.
     */
    private fun onVoiceCommand(voiceCommand: VoiceCommand) {
        when (voiceCommand.command) {
            COMMAND.SUBSCRIBE -> {
                if (!isInRoom()) return
                checkLogin { _ ->
                    viewModel2?.podCastViewModel?.subscribeAnchor(getLiveData()?.podcastInfo?.id ?: "", true)
                }
            }
            COMMAND.UNSUBSCRIBE -> {
                if (!isInRoom()) return
                checkLogin { _ ->
                    viewModel2?.podCastViewModel?.subscribeAnchor(getLiveData()?.podcastInfo?.id ?: "", false)
                }
            }
            else -> {

            }
        }
        if (voiceCommand.command != COMMAND.NONE) {
            VoiceControlManager.sInstance.getVoiceCommands()?.value = VoiceCommand(COMMAND.NONE)
        }
    }


    /**
     * Clears dialogHidden, so the next exitRoom fully leaves again. A true payload also starts the
     * hand-raise flow.
     */
    private fun onOpenLiveRoom(data: Boolean) {
        dialogHidden = false
        if (data) {
            requestUpSeat()
        }
    }


    //倒计时结束
    private fun onCountDownFinished() {
        // Reached when the countdown completes. It dismisses the current confirm dialog, or does
        // nothing if exitRoom already cleared it.
        Logger2.infoSelf(this, "count down finished,dismiss the dialog!!")
        confirmDialog?.dismiss()
    }

    //展示网络异常
    private fun showNetworkError() {
        toast("网络异常，请稍后重试")
    }


    /**
     * A non-empty error string shows the error overlay, and an empty one hides it; onRetryClick
     * also hides it.
     */
    private fun onNetworkError(data: String) {
        val errorView = view?.findViewById<View>(R.id.errorViewParent)
        if (data.isNotEmpty()) {
            errorView?.makeVisible()
        } else {
            errorView?.makeGone()
        }
    }

    /**
     * Takes one off the remaining count before retrying; see retryRequestUpSeat.
     */
    private fun retryTask(retry: Int) {
        retryRequestUpSeat(retry - 1)
    }

    /**
     * The payload is unused; this only redraws the role controls from the last known role.
     */
    private fun onResetHandsUp(data: String) {
        updateRole()
    }

    /**
     * Calls requestUpSeat and, if it throws, schedules another try 1 s later through retryTask
     * with retry - 1. Starting from 3, attempts run with 3, 2, 1 and 0, which is four tries in
     * all, and a failure at 0 schedules nothing more. exitRoom drops any pending retry when it
     * clears the handler.
     */
    private fun retryRequestUpSeat(retry: Int = 3) {
        try {
            requestUpSeat()
        } catch (e: Exception) {
            Logger2.warnSelf(this, "retryRequestUpSeat,e=" + e.message)
            if (retry > 0) {
                handlerLazy.value.postDelayed({ retryTask(retry) }, 1000)
            }
        }
    }

    //10秒倒计时，结束后关闭确认框
    private fun startCountDown() {
        // intervalRange(0, 10, 0, 1, SECONDS) emits ten ticks one second apart, starting
        // immediately, and the tick values are ignored. onComplete after the last tick dismisses
        // the confirm dialog on the main thread. onDestroyView disposes the subscription.
        countDownDisposable = io.reactivex.Observable.intervalRange(0, 10, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete { onCountDownFinished() }
            .subscribe()
    }


    /**
     * In a lite channel the hands-up view stays hidden whatever show says; otherwise show alone
     * decides its visibility.
     */
    private fun updateHandsUpView(show: Boolean) {
        val isLiteChannel = ChannelManager.isLiteChannel()
        if (isLiteChannel) {
            view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
        } else {
            if (show) {
                view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeVisible()
            } else {
                view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
            }
        }

    }


    /**
     * Same lite-channel rule as updateHandsUpView, applied to the seat button.
     */
    private fun updateSeatButton(show: Boolean) {
        val isLiteChannel = ChannelManager.isLiteChannel()
        if (isLiteChannel) {
            view?.findViewById<LinearLayout>(R.id.llRequestUpSeat)?.makeGone()
        } else {
            if (show) {
                view?.findViewById<LinearLayout>(R.id.llRequestUpSeat)?.makeVisible()
            } else {
                view?.findViewById<LinearLayout>(R.id.llRequestUpSeat)?.makeGone()
            }
        }
    }


    //从直播间对话框点击返回前端
    private fun onHideDialog(msg: String?) {
        // Hides the dialog window only when the user minimized it through the exit button; the
        // message is unused.
        if (dialogHidden) {
            dialog?.hide()
        }
    }

    //检查权限
    private fun checkRecordPermission(
        onPermissionRightly: () -> Unit
    ) {
        // Requests RECORD_AUDIO through PermissionX and runs the callback only when the permission
        // is granted; a denial shows a toast. When an explanation is due, a dialog offers to open
        // this app's system settings page, built from the captured activity's package name.
        PermissionX.init(requireActivity()).permissions(
            Manifest.permission.RECORD_AUDIO
        )
            .onExplainRequestReason { _, _ ->
                DialogUtils.showCommonDialog(
                    activity,
                    "提示",
                    "需要同意录音权限才能正常使用？",
                    "去开启",
                    "取消",
                    {
                        activity?.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity?.packageName)
                            )
                        )
                        it.dismiss()
                    }
                    , { it.dismiss() }
                )
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    onPermissionRightly()
                } else {
                    toast("权限被拒绝")
                }
            }
    }

    /**
     * Plain accessors for liveData. newInstance calls the setter before the dialog is shown, so
     * initView can read the room id.
     */
    fun setLiveData(liveData: LiveData?) {
        this.liveData = liveData
    }

    fun getLiveData(): LiveData? {
        return liveData
    }

    /**
     * Reads msgAdapterLazy, so the adapter is built on first use and the same instance serves
     * initView and every message update.
     */
    private val publicMsgAdapter
        get() = msgAdapterLazy.value


    /**
     * The layout comes from ViewLayoutProvider. Every id force-unwrapped in initView must exist in
     * any layout it returns.
     */
    override fun getLayoutId(): Int {
        return ViewLayoutProvider.getLiveRoomLayout()
    }

    override fun animMode(): Int {
        return DEFAULT
    }

    /**
     * Opens the voice-control debug dialog in the child fragment manager. initView only makes its
     * button visible when Constants.isDebug is set.
     */
    @SensorsDataInstrumented
    private fun onVoiceTestClick(v: View) {
        DokitHarmonyVoiceControlDialog().show(childFragmentManager,"DokitHarmonyVoiceControlDialog")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    //退出按键
    @SensorsDataInstrumented
    private fun onLeaveClick(v: View) {
        // Goes through exitRoom, which ends the session with leaveRoom only while dialogHidden is
        // false.
        reportEvent("离开")
        Logger2.infoSelf(this, "dialog dismiss,leave room and switch to audio player!")
        exitRoom()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    @SensorsDataInstrumented
    private fun onRetryClick(v: View) {
        // Hides the overlay, refetches live info and releases the realtime managers. reloadLive
        // then rejoins the channel 1 s later.
        view?.findViewById<View>(R.id.errorViewParent)?.makeGone()
        viewModel2?.getLiveInfo {}
        viewModel2?.releaseRealtimeManagers()
        handlerLazy.value.postDelayed({
            reloadLive()
        }, 1000)

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun reloadLive() {
        viewModel2?.rejoinChannel()
    }

    /**
     * Replaces any open confirm dialog with a new one and starts its countdown. Confirming passes
     * checkLogin's login flag on to joinLiveFromFragment, and either button dismisses the dialog.
     */
    internal fun showConfirmDialog(isLoginNow: Boolean) {
        confirmDialog?.dismiss()
        confirmDialog = DialogUtils.showCommonDialog(
            activity,
            "参与互动",
            "是否确认举手参与连麦？",
            "举手",
            "取消",
            {
                joinLiveFromFragment(isLoginNow)
                it.dismiss()
            }
            ,
            { it.dismiss() }
        )

        startCountDown()
    }


    private fun reportEvent(click: String) {
        VoiceLiveReporter.reportLiveClick(click)
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler: debounced
     * keys, seat retries, the speaker clear and a queued reload. When dialogHidden is true, the
     * shared session is kept for the mini player and only this dialog closes; otherwise leaveRoom
     * ends the session first. dismissAllowingStateLoss lets this run even after the state has been
     * saved.
     */
    private fun exitRoom() {
        //取消倒计时
        handlerLazy.value.removeCallbacksAndMessages(null)

        if (!dialogHidden) {
            leaveRoom()
            Logger2.infoSelf(this, "dismiss watcher trigger leaveRoom")
        }
        dismissAllowingStateLoss()
        confirmDialog?.dismiss()
        confirmDialog = null


    }


    override fun initView() {
        // Computed before any view model is created. Channel id "123" with an existing view model
        // whose liveId is 123 gives true, while a missing view model compares against "0". A true
        // result skips switchRoom and lets the cached public messages be restored below.
        val sameRoom: Boolean = liveData?.channelId == ((viewModel2?.liveId ?: 0L)).toString()
        LiveSdkManager.instance.init()
        //进入直播~~
        if (viewModel2 == null) {
            // The view model lives in the companion, so a fragment reopened for the same room
            // reuses the one a previous instance created.
            viewModel2 = LiveViewModel()
            Logger2.infoSelf(this, "new LiveViewModel")
        }

        liveData?.let {
            SensorManager.registerPageBusinessId(getLiveData()?.channelId ?: "")
            if (!sameRoom) {
                Logger2.infoSelf(this, "enterRoom,mLiveData?.channelId=" + getLiveData()?.channelId)
                //mLiveData需要从外面传进来
                switchRoom(
                    it
                )
            } else {
                Logger2.infoSelf(
                    this,
                    "not enterRoom,mLiveData?.channelId=" + getLiveData()?.channelId + ",viewModel2?.liveId=" + viewModel2?.liveId
                )
            }
            //如果需要自动进入
            if (getAutoEnter() && viewModel2?.isAnchorJoin == false) {
                // Waits 500 ms and retries through retryRequestUpSeat. It is skipped when the view
                // model already reports an anchor join.
                handlerLazy.value.postDelayed({ retryRequestUpSeat() }, 500)
            }
        }

        // The minimize button exists only outside lite channels. Setting dialogHidden before
        // exitRoom is what keeps the session alive, and the current LiveData travels with the mini
        // player switch.
        if (!ChannelManager.isLiteChannel()) {
            view?.findViewById<LinearLayout>(R.id.llExit)?.setClickListener {
                dialogHidden = true
                Logger2.infoSelf(this, "hide dialog ,not exit")
                LiveEventBus.get().with("EVENT_MINI_PLAYER_SWITCH", MiniPlayerSwitch::class.java).postValue(MiniPlayerSwitch(false,getLiveData()))
                exitRoom()
            }
        }


        view?.findViewById<View>(com.zentezo.smartlife.lzbk.car.R.id.btnVoiceTest)?.let {
            if (Constants.isDebug) {
                it.makeVisible()
            }
            it.setOnClickListener { view ->
                onVoiceTestClick(view)
            }
        }


        //voice 模式下，离开按钮
        val voiceLeavePanel = view?.findViewById<View>(R.id.llLeave)!!
        voiceLeavePanel.makeVisible()
        view?.findViewById<LinearLayout>(R.id.llLeave)!!.setOnClickListener { v ->
            onLeaveClick(v)
        }


        // The seat button checks the network before starting the hand-raise flow, while the
        // hands-up view below only warns about a missing network.
        view?.findViewById<View>(R.id.llRequestUpSeat)!!.setClickListener {
            reportEvent("举手")
            if (!requireContext().isNetworkConnected()) {
                showNetworkError()
                return@setClickListener
            }
            requestUpSeat()
        }

        view?.findViewById<View>(R.id.llHadHand)!!.setClickListener {
            if (!requireContext().isNetworkConnected()) {
                showNetworkError()
            }
        }

        // llSaying is shown while the mic is on, and tapping it turns the mic off. llMute does the
        // reverse and swaps the two panels itself.
        view?.findViewById<View>(R.id.llSaying)!!.setClickListener {
            reportEvent("静音中")
            if (!requireContext().isNetworkConnected()) {
                showNetworkError()
                return@setClickListener
            }
            resetSpeakState()
        }

        view?.findViewById<View>(R.id.llMute)!!.setClickListener {
            reportEvent("发言中")
            if (!requireContext().isNetworkConnected()) {
                showNetworkError()
                return@setClickListener
            }
            viewModel2?.micSwitchControl(true)
            view?.findViewById<View>(R.id.llMute)!!.makeGone()
            view?.findViewById<View>(R.id.llSaying)!!.makeVisible()
        }

        // Subscribes to the podcast from the current LiveData after a login check; a missing id is
        // sent as an empty string.
        view?.findViewById<View>(R.id.ifSubscribe)!!.setClickListener {
            checkLogin { _ ->
                viewModel2?.podCastViewModel?.subscribeAnchor(getLiveData()?.podcastInfo?.id ?: "", true)
            }
        }

        view?.findViewById<LinearLayoutCompat>(R.id.errorViewRetryButton)
            ?.setOnClickListener { v -> onRetryClick(v) }

        view?.findViewById<FadingEdgeRecyclerView>(R.id.rvLiveMsg)!!.layoutManager =
            LinearLayoutManager(activity)
        // The list always starts with one local warning item, built from 0, null and the warning
        // string. The size == 1 check below relies on this single seed to recognise an adapter
        // with no messages yet.
        publicMsgAdapter.addData(
            MsgContent15(
                0,
                null,
                getString(com.zentezo.smartlife.lzbk.car.R.string.tips_live_warning)
            )
        )
        view?.findViewById<FadingEdgeRecyclerView>(R.id.rvLiveMsg)!!.adapter =
            publicMsgAdapter

        //获取当前的公屏信息
        if (sameRoom && publicMsgAdapter.data.size == 1) {
            val msgList = viewModel2?.msgContents
            if (!msgList.isNullOrEmpty()) {
                // Cached messages are added straight to the adapter's data list behind the seed
                // item, and the list scrolls to the newest one.
                publicMsgAdapter.data.addAll(msgList)
                view?.findViewById<FadingEdgeRecyclerView>(R.id.rvLiveMsg)
                    ?.scrollToPosition(publicMsgAdapter.itemCount - 1)
            }
        }

     }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Anchor grid child clicks are ignored when offline (with a toast) or once the user has
        // joined as an anchor. Only the default seat view starts the hand-raise flow.
        if (!requireContext().isNetworkConnected()) {
            showNetworkError()
            return
        }
        if (viewModel2?.isAnchorJoin == true) {
            return
        }
        when (view?.id) {

            com.zentezo.smartlife.lzbk.car.R.id.rlDefaultPos -> {
                reportEvent("举手")
                requestUpSeat()
            }
        }
    }

    /**
     * Only reports the avatar click, and only when online.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //item 点击
        if (!requireContext().isNetworkConnected()) {
            return
        }
        Logger2.infoSelf(this, "item clicked pos is$position")
        reportEvent("发言人头像")
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger2.infoSelf(this, "onDestroy")
    }

    override fun onStart() {
        // The width is set on the window attributes before super.onStart, so the dialog spans the
        // screen width.
        if (dialog != null && dialog?.window != null) {
            val windowParams: WindowManager.LayoutParams? = dialog?.window?.attributes
            windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        super.onStart()
    }

    override fun onDestroyView() {
        // Disposing here stops a running countdown from dismissing the dialog after the view is
        // gone.
        countDownDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback on return if the shared view model was left paused. resumeLive still
        // refuses for an ended live.
        if (viewModel2?.isPauseLive == true) {
            resumeLive()
        }
        // The page properties are registered again on every resume and whenever onHiddenChanged
        // reports the fragment shown.
        SensorManager.registerPageDynamicProperties("live", "live")

    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            SensorManager.registerPageDynamicProperties("live", "live")

        }
    }

    override fun initData() {
        // Needs viewModel2 to exist; without one, no observers are registered. Every view-model
        // stream is observed with this fragment as lifecycle owner, and the LiveEventBus keys use
        // observe2 with the same owner. anchorItemsData gets two observers, one for the grid and
        // one for the count.
        if (viewModel2 == null) {
            Logger2.infoSelf(this, "viewModel2 == null")
            return
        }
        viewModel2?.anchorItemsData?.also { it.observe(this, Observer { this.onAnchorListChanged(it) }) }

        //主播数量
        viewModel2?.anchorItemsData?.also { it.observe(this, Observer { this.onAnchorCountChanged(it) }) }

        //观众数量事件
        viewModel2?.liveAudienceData?.also { it.observe(this, Observer { this.onAudienceChanged(it) }) }
        //LiveInfo
        viewModel2?.liveInfoData?.also { it.observe(this, Observer { this.onLiveInfoChanged(it) }) }
        viewModel2?.keepAliveInfoData?.also { it.observe(this, Observer { this.onKickedOff(it) }) }

        //举手回调
        viewModel2?.liveIdData?.also { it.observe(this, Observer { this.onHandsUpChanged(it) }) }
        viewModel2?.micUsersData
            ?.also { it.observe(this, Observer { this.onSpeakersChanged(it) }) }
        // leaveRoomResult feeds onActiveMicChanged, where true means the user now holds the mic.
        viewModel2?.leaveRoomResult
            ?.also { it.observe(this, Observer { this.onActiveMicChanged(it) }) }


        viewModel2?.currentAnchor?.also { it.observe(this, Observer { this.onRoomRoleChanged(it) }) }
        viewModel2?.mOfflineLiveData?.also { it.observe(this, Observer { this.onOfflineChanged(it) }) }
        viewModel2?.mNetworkErrorLiveData
            ?.also { it.observe(this, Observer { this.onNetworkFlagChanged(it) }) }

        //关闭直播间
        LiveEventBus.get().with("EVENT_KEY_CLOSE_ROOM", MsgContent18::class.java)
            .observe2(this) { onCloseRoom(it) }

        //管理禁言
        LiveEventBus.get().with("EVENT_KEY_MUTE_BY_MANAGER", String::class.java)
            .observe2(this) { onMuteByManager(it) }

        //公屏信息
        viewModel2?.msgContentLiveData
            ?.also { it.observe(this, Observer { this.onMessageReceived(it) }) }

        //观察播客订阅
        LiveEventBus.get().with("EVENT_POD_CAST_SUB_STATUS_CHANGED", Boolean::class.java)
            .observe2(this) { onSubscribeChanged(it) }

        viewModel2?.podCastViewModel?.also { podCastViewModel ->
            podCastViewModel.subscribeEvent.observe(this, Observer { this.onSubscribeResult(it) })
        }


        LiveEventBus.get().with(
            "EVENT_OPEN_LIVE_ROOM", Boolean::class.java
        ).observe2(this) { onOpenLiveRoom(it) }

        //从直播间对话框点击返回前端
        LiveEventBus.get().with("EVENT_HIDE_LIVE_DIALOG_FROM_BACK_TO_FRONT", String::class.java)
            .observe2(this) { onHideDialog(it) }

        LiveEventBus.get().with("EVENT_NETWORK_ERROR", String::class.java)
            .observe2(this) { onNetworkError(it) }

        LiveEventBus.get().with("EVENT_RESET_HANDS_UP", String::class.java)
            .observe2(this) { onResetHandsUp(it) }

        //voice命令专用
        VoiceControlManager.sInstance.getVoiceCommands()?.observe(this, Observer {
            onVoiceCommand(it)
        })

    }


    /**
     * Returns true for every key code, including those handleKeyEvent ignores.
     */
    override fun onMediaSessionKeyUp(keyCode: Int, intent: Intent?): Boolean {
        Logger2.debugSelf(this, "onMediaSessionKeyUp,keycode=$keyCode")
        handleKeyEvent(keyCode)
        return true
    }

    fun getAutoEnter(): Boolean {
        return this.autoEnter
    }

    fun setAutoEnter(autoEnter: Boolean) {
        this.autoEnter = autoEnter
    }

    /**
     * Stops at once when the MMKV entrance flag is false; the flag defaults to true. Otherwise it
     * runs the login check, then the record permission, then the confirm dialog, each step only
     * after the previous one succeeds.
     */
    fun requestUpSeat() {
        if (!getMmkvValue("MMKVKEY_SHOW_LIVE_ENTRANCE", true)) return
        checkLogin { isLoginNow -> checkRecordPermission { showConfirmDialog(isLoginNow) } }
    }

    /**
     * By default this uses the last role value held by the view model. An ended live or disabled
     * interaction hides every control. With no role, or userRole 0, LiveRoomCache.isTimedOut
     * picks between the seat button and the hands-up view. With a role, speakState 1 shows
     * llSaying and any other value shows llMute.
     */
    private fun updateRole(item: AnchorItem? = viewModel2?.currentAnchor?.value) {
        Logger2.debugSelf(
            this,
            "updateRole,item=$item,mLiveEnd=$liveEnded"
        )
        if (!(ChannelManager.isLiveInteractionEnabled()) || liveEnded) {
            hideControlButtons()
        } else {
            if (item == null || item.userRole == 0) {
                if (LiveRoomCache.isTimedOut(viewModel2?.liveId ?: 0L)) {
                    view?.findViewById<LinearLayout>(R.id.llSaying)?.makeGone()
                    view?.findViewById<LinearLayout>(R.id.llMute)?.makeGone()
                    updateHandsUpView(false)
                    updateSeatButton(true)
                } else {
                    view?.findViewById<LinearLayout>(R.id.llSaying)?.makeGone()
                    view?.findViewById<LinearLayout>(R.id.llMute)?.makeGone()
                    updateHandsUpView(true)
                    updateSeatButton(false)
                }
            } else {
                if (item.speakState == 1) {
                    view?.findViewById<LinearLayout>(R.id.llSaying)?.makeVisible()
                    view?.findViewById<LinearLayout>(R.id.llMute)?.makeGone()
                    updateHandsUpView(false)
                    updateSeatButton(false)
                } else {
                    view?.findViewById<LinearLayout>(R.id.llSaying)?.makeGone()
                    view?.findViewById<LinearLayout>(R.id.llMute)?.makeVisible()
                    updateHandsUpView(false)

                    updateSeatButton(false)
                }

            }
        }
    }

    /**
     * Empties the speaking map and redraws the grid. updateSpeakers reposts it, so highlights
     * vanish 1 s after the last speaker update.
     */
    private val clearSpeakersRunnable = Runnable {
        LiveRoomCache.getRoomMap().clear()
        anchorAdapter?.notifyDataSetChanged()
    }

    /**
     * The first call builds the grid with 3 columns on narrow screens and 4 otherwise, adds the
     * divider, and creates the adapter from a mutable copy of the list. Later calls replace the
     * adapter data instead. The grid is made visible either way.
     */
    private fun updateAnchorList(list: List<AnchorItem>) {
        Logger2.infoSelf(
            this,
                "updateAnchorList,size=" + list.size + ",mLiveAnchorListAdapter==null? " + (anchorAdapter == null)
        )
        if (anchorAdapter == null) {
            view?.findViewById<RecyclerView>(R.id.rvAnchorAvatar)!!.layoutManager =
                GridLayoutManager(activity, if (ChannelManager.isNarrowScreen()) {
                    3
                } else {
                    4
                })

            view?.findViewById<RecyclerView>(R.id.rvAnchorAvatar)!!
                .addItemDecoration(ViewLayoutProvider.getDividerDecoration(context))
            anchorAdapter = LiveAnchorAdapter(activity, list.toMutableList())
            anchorAdapter?.setOnItemClickListener(this)
            anchorAdapter?.setOnItemChildClickListener(this)

            view?.findViewById<RecyclerView>(R.id.rvAnchorAvatar)!!.adapter = anchorAdapter
        } else {
            anchorAdapter?.replaceData(list)
        }
        view?.findViewById<View>(R.id.rvAnchorAvatar)!!.makeVisible()
    }

    /**
     * Rebuilds LiveRoomCache's room map with only the entries whose state is 1, keyed by uid, and
     * then redraws. For example, states uid 7 → 1 and uid 9 → 0 leave only uid 7. The clear
     * runnable is cancelled and reposted, so the map empties 1 s after the latest update unless
     * another update arrives first.
     */
    private fun updateSpeakers(list: List<SpeakerState>) {
        LiveRoomCache.getRoomMap().clear()
        for (bean in list) {
            Logger2.verboseSelf(
                this,
                "speakerMap,size=${list.size},uid=${bean.uid},speaking=${bean.state}"
            )
            if (bean.state == 1) {
                LiveRoomCache.getRoomMap().set(bean.uid, bean)

            }
        }
        anchorAdapter?.let { it.notifyDataSetChanged() }
        //1s后清空
        handlerLazy.value.removeCallbacks(clearSpeakersRunnable)
        handlerLazy.value.postDelayed(clearSpeakersRunnable, 1000)

    }

    /**
     * A logged-in user gets the callback at once with false. Otherwise a toast and the login
     * dialog appear, and the callback runs with true only after a login success. It never runs if
     * no activity was captured or the user does not log in.
     */
    private fun checkLogin(onFinished: (isLoginSuccess: Boolean) -> Unit) {
        if (!LoginManager.isLoggedIn) {
            toast("请先登录")
            activity?.let {
                it.showLoginDialog { dialog -> dialog.setOnLoginSuccess { onFinished(true) } }
            }
        } else {
            onFinished(false)
        }
    }


    /**
     * Companion state is process-wide. viewModel2 is shared by every LiveRoomFragment and by
     * callers of these helpers, and it outlives a dismissed dialog until leaveRoom clears it.
     */
    companion object {

        fun isJoinPending(fragment: LiveRoomFragment) = fragment.joinPending

        /**
         * Being in a room means only that viewModel2 is non-null.
         */
        fun isInRoom(): Boolean {
            return viewModel2 != null
        }

        var viewModel2: LiveViewModel? = null


        fun getLiveViewModel(): LiveViewModel? {
            return viewModel2
        }

        /**
         * Does nothing without a view model. Otherwise it switches the mini player back, asks the
         * view model to leave, clears LiveRoomCache and drops the shared view model, so the next
         * initView creates a new one.
         */
        fun leaveRoom() {
            if (viewModel2 != null) {
                LiveEventBus.get().with("EVENT_MINI_PLAYER_SWITCH", MiniPlayerSwitch::class.java).postValue(MiniPlayerSwitch(true))
                Logger2.infoSelf(this, "leaveRoom...")
                viewModel2?.leaveRoom {}
                LiveRoomCache.clearAll()
                viewModel2 = null
            }

        }

        /**
         * Passes the flag straight to micSwitchControl. In this class, true goes with showing
         * llSaying and false with showing llMute.
         */
        fun setMute(mute: Boolean) {
            viewModel2?.micSwitchControl(mute)
        }

        /**
         * A user joined as an anchor leaves the mic. Anyone else triggers an EVENT_LOGOUT post
         * with true instead.
         */
        fun requestAnchorLeave() {
            if (viewModel2?.isAnchorJoin == true) {
                //直接下麦
                Logger2.infoSelf(this, "下麦")
                viewModel2?.requestAnchorLeave {}
            } else {
                LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).postValue(true)
            }
        }

        //返回缓存的fragment
        fun getCacheFragment(fragmentManager: FragmentManager): LiveRoomFragment? {
            // Looks up the fragment by the same tag that newInstance shows it with.
            return (fragmentManager.findFragmentByTag("LiveRoomFragment") as LiveRoomFragment?).also {
                Logger2.infoSelf(this, "getCacheFragemnt null? " + (it == null))
            }
        }

        fun newInstance(
            fragmentManager: FragmentManager,
            currentLiveId: String,
            autoEnter: Boolean = false
        ): LiveRoomFragment? {
            // Below API 21 a message is shown and null is returned, so callers must handle null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.showIfNotNull("当前系统不支持收听直播")
                return null
            }
            val liveData = LiveData(currentLiveId)

            // Any previous room dialog is dismissed first, so opening a room always creates a
            // fresh fragment, even for the same id. initView's sameRoom check then decides whether
            // to re-enter the room.
            val cacheFragment = getCacheFragment(fragmentManager)
            if (cacheFragment != null) {
                Logger2.infoSelf(
                    this,
                    "old fragment is not empty,dismiss~"
                )
                cacheFragment.dismissAllowingStateLoss()
            }
            Logger2.infoSelf(
                this,
                "create new fragment to enter the live room, currentLiveId= $currentLiveId"
            )
            // The live data and auto-enter flag are set before show, so they are in place when
            // initView runs.
            return LiveRoomFragment().apply {
                setLiveData(
                    liveData = liveData
                )
                setAutoEnter(autoEnter)
                show(fragmentManager, "LiveRoomFragment")
            }

        }

    }
}
