/*
 * Renders a live audio room: it observes LiveViewModel LiveData and two LiveEventBus keys, fills
 * the anchor grid, and switches four control buttons (raise hand, hand raised, speaking, silent).
 * State is shared through LiveRoomCache. stateMap marks rooms that have ended, timeMap stores
 * raise-hand times, and roomMap holds the current speakers. initData must register the observers
 * and initView must wire the clicks before any update arrives. A raise-hand tap goes through
 * requestUpSeat, then checkLogin, then checkRecordPermission, then the view-model join calls. The
 * result comes back through liveIdData or leaveRoomResult and is redrawn by updateRole.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.Manifest
import android.view.View
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.isVisible
import com.zentezo.smartlife.lizhicar.ext.openAppSettings
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.live.data.MsgContent18
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.permissionx.guolindev.PermissionX
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState

/**
 * The anchor adapter reports both item clicks and item-child clicks to this fragment;
 * updateAnchorList registers it as both listeners.
 */
@SensorsDataFragmentTitle(title = "直播页")
class LiveFragment : BaseVMFragment<LiveViewModel>(), OnItemClickListener,
    OnItemChildClickListener {

    /**
     * Bound to this fragment's lifecycle, and used only to debounce clearSpeakers.
     */
    private val mHandler: LifecycleHandler by lazy { LifecycleHandler(this) }

    /**
     * Null until the first accepted anchor list arrives, so the notifyDataSetChanged calls before
     * then do nothing; later lists reuse the same adapter.
     */
    private var anchorListAdapter: LiveAnchorListAdapter? = null

    private var micActive: Boolean = false

    /**
     * Once true it is never reset in this fragment, and from then on updateRole hides every
     * control button.
     */
    private var liveEnd: Boolean = false
    override fun getLayoutResId(): Int = ViewLayoutProvider.getLiveLayout()

    /**
     * Go by the code rather than the handler names: leaveRoomResult feeds
     * onActiveMicLiveDataChanged, and micMuteStateData feeds onOfflineLiveDataChanged. Every
     * observer uses the fragment as its lifecycle owner.
     */
    override fun initData() {
        viewModel.anchorItemsData.observe(this) {
            onAnchorListLiveDataChanged(it)
        }
        viewModel.liveInfoData.observe(this) {
            onLiveInfoLiveDataChanged(it)
        }
        viewModel.keepAliveInfoData.observe(this) {
            onKeepAliveInfoChanged(it)
        }
        viewModel.liveIdData.observe(this) {
            onLiveIdLiveDataChanged(it)
        }
        viewModel.micUsersData.observe(this) {
            onMicUsersChanged(it)
        }
        viewModel.leaveRoomResult.observe(this) {
            onActiveMicLiveDataChanged(it)
        }
        viewModel.currentAnchor.observe(this) {
            onRoomRoleLiveDataChanged(it)
        }
        viewModel.micMuteStateData.observe(this) {
            onOfflineLiveDataChanged(it)
        }
        viewModel.muteStateData.observe(this) {
            onMuteStateLiveDataChanged(it)
        }
        // The MsgContent18 payload is ignored; the room is ended using the view model's current
        // liveId.
        LiveEventBus.get().with("EVENT_KEY_CLOSE_ROOM", MsgContent18::class.java).observe2(this) {
            handlerLiveEnd(viewModel.liveId)
        }
        LiveEventBus.get().with("EVENT_KEY_MUTE_BY_MANAGER", String::class.java)
            .observe2(this) {
                // 被管理员禁言时关闭讲话状态
                closeSpeakingState()
            }
    }

    /**
     * When true, this shows the error dialog, which leaves the room once dismissed, and then
     * writes false back. The reset keeps a redelivered value from opening the dialog again. A null
     * value throws at mute!!.
     */
    private fun onMuteStateLiveDataChanged(mute: Boolean?) {
        if (mute!!) {
            showNetworkErrorDialog()
            hideLoading()
            viewModel.muteStateData.value = false
        }
    }

    /**
     * Only redraws the grid so that the items pick up the new mute state; the value itself is just
     * logged.
     */
    private fun onOfflineLiveDataChanged(mute: Boolean?) {
        Logger2.infoSelf(this, "mOfflineLiveData:$mute")
        anchorListAdapter?.notifyDataSetChanged()
    }

    // 房间角色信息变更监听
    private fun onRoomRoleLiveDataChanged(userItem: AnchorItem?) {
        Logger2.infoSelf(this, "mRoomRoleLiveData:$userItem")
        updateRole(userItem)
    }

    // 麦克风开启状态的监听
    private fun onActiveMicLiveDataChanged(active: Boolean?) {
        Logger2.infoSelf(this, "mActiveMicLiveData:$active")
        if (active!!) {
            micActive = true
            LiveEventBus.get().with("KEY_CACHE_COUNT_DOWN_TIME").postValue(false)
            updateRole(viewModel.currentAnchor.value)
        }
    }


    // 说话人变更信息
    private fun onMicUsersChanged(micUsers: List<SpeakerState>) {
        updateMicUsers(micUsers)
    }

    // 举手成功
    private fun onLiveIdLiveDataChanged(id: Long) {
        toast(getString(com.zentezo.smartlife.lzbk.car.R.string.tips_already_hands_up))
        LiveEventBus.get().with("KEY_CACHE_COUNT_DOWN_TIME").postValue(true)
        micActive = false
        // 记录举手时间
        LiveRoomCache.timeMap.put(id, System.currentTimeMillis())
        updateRole(viewModel.currentAnchor.value)
    }

    /**
     * A kickOff of null or false is ignored; only true leaves the room and finishes the activity.
     */
    private fun onKeepAliveInfoChanged(it: KeepAliveInfo) {
        // 被踢下线
        if (it.kickOff == true) {
            Logger2.infoSelf(this, "kickedOff ,leave room right now")
            toast(getString(com.zentezo.smartlife.lzbk.car.R.string.tips_kicked_off))
            onBackPressed()
        }
    }

    /**
     * Status 2 is treated as ended. A null liveInfo throws at the !! check.
     */
    private fun onLiveInfoLiveDataChanged(liveInfo: LiveInfo?) {
        Logger2.infoSelf(this, "mLiveInfoLiveData:$liveInfo")
        hideLoading()
        // 直播结束的监听
        if (liveInfo!!.status == 2) {
            handlerLiveEnd(liveInfo.id)
        } else {
            // 标题变化时更新标题
            val tvLiveTitle = view?.findViewById<TextView>(R.id.tvLiveTitle)
            // The title is written only when it differs from the text already shown, so repeated
            // identical updates leave the TextView alone.
            if (tvLiveTitle?.text != liveInfo.title) {
                tvLiveTitle?.text = liveInfo.title
            }
        }
    }

    /**
     * For example, if stateMap has no entry for liveId and the list has 5 items, the grid is
     * updated. An empty list, or a liveId already marked ended, goes to handlerLiveEnd instead.
     */
    private fun onAnchorListLiveDataChanged(anchorItems: List<AnchorItem>?) {
        hideLoading()
        Logger2.infoSelf(this, "麦位更新：" + anchorItems?.size)
        // 直播已结束或麦位个数为零时按直播结束处理
        if (!LiveRoomCache.containsState(viewModel.liveId) && !(anchorItems?.size == 0)) {
            updateAnchorList(anchorItems!!)
        } else {
            handlerLiveEnd(viewModel.liveId)
        }
    }

    /**
     * Marks the id as ended in stateMap first, so that later anchor lists and resumeLive calls are
     * refused. It then shows the end layout, hides every control, clears the title, hides the grid
     * and leaves the room with an empty callback. requireView throws if the view is already gone.
     */
    private fun handlerLiveEnd(id: Long) {
        LiveRoomCache.stateMap.put(id, true)
        liveEnd = true
        requireView().findViewById<View>(R.id.clLiveEnd).makeVisible()
        requireView().findViewById<View>(R.id.llRequestUpSeat).makeGone()
        hideControlButton()
        // 直播结束之后直播标题文案设置为空
        view?.findViewById<TextView>(R.id.tvLiveTitle)?.text = ""
        view?.findViewById<RecyclerView>(R.id.mRvAnchorList)?.makeGone()
        viewModel.leaveRoom {}
    }

    /**
     * Called from onResume when the mic is not muted. A room already cached as ended only shows a
     * toast and is not resumed.
     */
    fun resumeLive() {
        Logger2.debugSelf(this, "resumeLive")
        if (LiveRoomCache.containsState(viewModel.liveId)) {
            toast("直播已结束")
            return
        }
        viewModel.resumeLive()
    }

    /**
     * Rebuilds roomMap from scratch each time, keeping only users whose state is 1, then redraws
     * the grid.
     */
    private fun updateMicUsers(list: List<SpeakerState>) {
        LiveRoomCache.roomMap.clear()
        // 添加正在讲话的人到讲话列表
        list.forEach {
            Logger2.verboseSelf(this, "speakerMap,size=${list.size},uid=${it.uid},speaking=${it.state}")
            if (it.state == 1) {
                LiveRoomCache.roomMap.put(it.uid, it)
            }
        }
        anchorListAdapter?.notifyDataSetChanged()

        // 1秒内没有新的说话人回调时清空讲话列表
        mHandler.removeCallbacks(clearSpeakers)
        mHandler.postDelayed(clearSpeakers, 1000)
    }

    /**
     * A property initialised when the fragment is constructed, so it already exists when
     * updateMicUsers first posts it.
     */
    private val clearSpeakers = Runnable {
        // 清空讲话列表并刷新麦位
        LiveRoomCache.roomMap.clear()
        anchorListAdapter?.notifyDataSetChanged()
    }

    /**
     * 关闭讲话状态
     */
    private fun closeSpeakingState() {
        viewModel.micSwitchControl(false)
        requireView().findViewById<View>(R.id.llSaying).makeGone()
        requireView().findViewById<View>(R.id.llSlience).makeVisible()
    }


    /**
     * The adapter is created once, and later lists go through replaceData. The grid uses 3 columns
     * on the XpG3 channel and 4 on all others.
     */
    private fun updateAnchorList(anchors: List<AnchorItem>) {
        Logger2.infoSelf(this, "updateAnchorList,size=${anchors.size},mLiveAnchorListAdapter==null? ${anchorListAdapter == null}")
        if (anchorListAdapter == null) {
            val rvAnchorList = requireView().findViewById<RecyclerView>(R.id.mRvAnchorList)
            rvAnchorList.layoutManager =
                GridLayoutManager(activity, if (ChannelManager.isXpG3()) 3 else 4)
            anchorListAdapter = LiveAnchorListAdapter(activity, anchors.toMutableList())
            anchorListAdapter!!.setOnItemClickListener(this)
            anchorListAdapter!!.setOnItemChildClickListener(this)
            rvAnchorList.adapter = anchorListAdapter
        } else {
            anchorListAdapter!!.replaceData(anchors)
        }
        requireView().findViewById<View>(R.id.mRvAnchorList).makeVisible()
    }

    /**
     * Uses view?. so it does nothing when the view is already destroyed.
     */
    private fun hideControlButton() {
        Logger2.debugSelf(this, "hideControlButton")
        view?.findViewById<LinearLayout>(R.id.llRequestUpSeat)?.makeGone()
        view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
        view?.findViewById<FrameLayout>(R.id.llSaying)?.makeGone()
        view?.findViewById<LinearLayout>(R.id.llSlience)?.makeGone()
    }

    /**
     * 处理角色变化
     * 根据角色和讲话状态切换举手、已举手、讲话、静音按钮的显示
     */
    private fun updateRole(userItem: AnchorItem?) {
        Logger2.debugSelf(this, "updateRole,item=$userItem,mLiveEnd=$liveEnd")
        // The MMKV flag defaults to true when it has never been stored.
        if (!getMmkvValue("MMKVKEY_SHOW_LIVE_ENTRANCE", true) || liveEnd) {
            hideControlButton()
            return
        }
        if (userItem == null || userItem.userRole == 0) {
            if (LiveRoomCache.isTimedOut(viewModel.liveId)) {
                // 显示举手按钮
                view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
                view?.findViewById<FrameLayout>(R.id.llSaying)?.makeGone()
                view?.findViewById<LinearLayout>(R.id.llSlience)?.makeGone()
                requireView().findViewById<View>(R.id.llRequestUpSeat).makeVisible()
            } else {
                // 显示已举手
                view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeVisible()
                view?.findViewById<FrameLayout>(R.id.llSaying)?.makeGone()
                view?.findViewById<LinearLayout>(R.id.llSlience)?.makeGone()
                requireView().findViewById<View>(R.id.llRequestUpSeat).makeGone()
            }
            return
        }
        if (userItem.speakState == 1) {
            //正在说话
            view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
            view?.findViewById<FrameLayout>(R.id.llSaying)?.makeVisible()
            view?.findViewById<LinearLayout>(R.id.llSlience)?.makeGone()
            requireView().findViewById<View>(R.id.llRequestUpSeat).makeGone()
        } else {
            view?.findViewById<LinearLayout>(R.id.llHadHand)?.makeGone()
            view?.findViewById<FrameLayout>(R.id.llSaying)?.makeGone()
            view?.findViewById<LinearLayout>(R.id.llSlience)?.makeVisible()
            requireView().findViewById<View>(R.id.llRequestUpSeat).makeGone()
        }
        // 根据讲话按钮是否显示切换麦克风动画
        if (!ChannelManager.isXpG3OrTianji()) {
            val vgSaying = view?.findViewById<FrameLayout>(R.id.llSaying)
            val lottie = view?.findViewById<LottieAnimationView>(R.id.lottieMicActive)
            if (vgSaying?.isVisible() == true) {
                lottie?.playAnimation()
                lottie?.makeVisible()
            } else {
                lottie?.pauseAnimation()
                lottie?.makeGone()
            }
        }
    }

    /**
     * Every room-control button checks the network first. When offline it shows the error dialog,
     * whose dismissal leaves the room.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<View>(R.id.tvExit).makeVisible()
        requireView().findViewById<ConstraintLayout>(R.id.tvExit).setOnClickListener {
            trackEvent("离开")
            onBackPressed()
        }

        requireView().findViewById<View>(R.id.llRequestUpSeat).setClickListener {
            trackEvent("举手")
            if (!requireContext().isNetworkConnected()) {
                showNetworkErrorDialog()
                return@setClickListener
            }
            requestUpSeat()
        }

        // The hand-raised button does nothing while online; offline it only shows the error
        // dialog.
        requireView().findViewById<View>(R.id.llHadHand).setClickListener {
            if (!requireContext().isNetworkConnected()) {
                showNetworkErrorDialog()
            }
        }

        requireView().findViewById<View>(R.id.llSaying).setClickListener {
            trackEvent("静音中")
            if (!requireContext().isNetworkConnected()) {
                showNetworkErrorDialog()
            } else {
                closeSpeakingState()
            }
        }

        // Switches the mic on and swaps the buttons immediately, without waiting for the view
        // model. A later updateRole call may show a different state.
        requireView().findViewById<View>(R.id.llSlience).setClickListener {
            trackEvent("发言中")
            if (!requireContext().isNetworkConnected()) {
                showNetworkErrorDialog()
            } else {
                viewModel.micSwitchControl(true)
                requireView().findViewById<View>(R.id.llSlience).makeGone()
                requireView().findViewById<View>(R.id.llSaying).makeVisible()
            }
        }

        // 设置动画依赖的图片路径
        requireView().findViewById<LottieAnimationView>(R.id.lottieMicActive)
            .setImageAssetsFolder("lottie_images/")
    }

    /**
     * 离开直播间并关闭页面
     */
    fun onBackPressed() {
        Logger2.infoSelf(this, "onBackPressed")
        viewModel.leaveRoom()
        activity?.finish()
    }

    /**
     * 处理举手逻辑流程：
     * 1、判断登陆态，未登录拉起登陆弹框；
     * 2、判断RECORD_AUDIO权限，授权后再进行举手
     */
    private fun requestUpSeat() {
        if (!getMmkvValue("MMKVKEY_SHOW_LIVE_ENTRANCE", true)) {
            return
        }

        checkLogin { isLoginNow ->
            checkRecordPermission {
                if (!isLoginNow) {
                    if (!viewModel.isJoin) {
                        Logger2.infoSelf(this, "mIsJoin false requestJoinLive->")
                        viewModel.requestJoinLive {
                            viewModel.requestAnchorJoin()
                        }
                    } else {
                        viewModel.requestAnchorJoin()
                    }
                } else {
                    // 刚登录时先退出再重新加入
                    viewModel.requestExitLive {
                        viewModel.requestJoinLive {
                            viewModel.requestAnchorJoin()
                        }
                    }
                }

            }
        }
    }

    /**
     * When already logged in, the callback runs synchronously with false. Otherwise the login
     * dialog opens, and the callback runs with true only on a successful login. If the user
     * cancels or the activity is null, the callback never runs.
     */
    private fun checkLogin(result: (isLoginNow: Boolean) -> Unit) {
        if (LoginManager.isLoggedIn) {
            result.invoke(false)
        } else {
            toast("请先登录")
            activity?.let { activity ->
                activity.showLoginDialog {
                    it.setOnLoginSuccess {
                        result.invoke(true)
                    }
                }
            }
        }
    }

    /**
     * The callback runs only when RECORD_AUDIO is granted. Permanent denial leads to
     * onForwardToSettings, which offers to open the app settings; a plain denial shows a toast.
     */
    private fun checkRecordPermission( result: () -> Unit) {
        PermissionX.init(requireActivity())
            .permissions(Manifest.permission.RECORD_AUDIO)
            .onForwardToSettings { forwardScope, deniedList ->
                DialogUtils.showCommonDialog(
                    activity, "提示", "需要同意录音权限才能正常使用？", "去开启", "取消", { dialog ->
                        activity?.let {
                            it.openAppSettings()
                        }
                        dialog.dismiss()
                    }, { dialog -> dialog.dismiss() }
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if(allGranted){
                    result.invoke()
                } else {
                    toast("权限被拒绝")
                }
            }
    }

    /**
     * Returns early without an activity. The dialog is requested with secondsToDismiss = 2 and
     * cancelable = false, and its dismiss callback leaves the room.
     */
    private fun showNetworkErrorDialog() {
        if (activity?.supportFragmentManager == null) {
            return
        }
        DialogUtils.showSelectDialog(activity!!, secondsToDismiss = 2, dismissFunc = {
            Logger2.infoSelf(this,"showNetworkErrorDialog,onclick->onBackPressed")
            onBackPressed()
        },cancelable = false)
    }

    /**
     * Only reports the avatar click, and only while online; it takes no other action.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!requireContext().isNetworkConnected()) {
            return
        }
        Logger2.infoSelf(this, "item clicked pos is$position")
        trackEvent("发言人头像")
    }

    /**
     * Ignored while the view model reports an anchor join. Only the rlDefaultPos child, looked up
     * through the other package's R class, starts a raise-hand request.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!requireContext().isNetworkConnected()) {
            showNetworkErrorDialog()
            return
        }
        if (viewModel.isAnchorJoin) {
            return
        }
        if (view?.id == com.zentezo.smartlife.lzbk.car.R.id.rlDefaultPos) {
            trackEvent("举手")
            requestUpSeat()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.infoSelf(this, "onDestroy")
    }

    private fun trackEvent(eventName: String) {
        VoiceLiveReporter.reportLiveClick(eventName)
    }

    /**
     * When the page becomes visible again, its analytics page properties are registered again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            SensorManager.registerPageDynamicProperties("live", "live")
        }
    }

    /**
     * Resumes the live only when the mic is not muted, then registers the analytics page
     * properties on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (!viewModel.isMicMuted) {
            resumeLive()
        }
        SensorManager.registerPageDynamicProperties("live", "live")
    }
}
