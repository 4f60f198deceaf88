/*
 * Shows a compact live-room bar with the title, the online count, anchor avatars or a single
 * rotating cover, and seat-control buttons. It observes shared state from VoicePlayState (room
 * data, button status, mute flag) and two LiveEventBus events, and each callback updates the
 * views. Taps on the bar, the cover or the avatar list open the full LiveRoomFragment through
 * showLiveRoom, which drops repeat taps that come less than a second apart. initData registers the
 * observers with this fragment as lifecycle owner, and initView wires the click handlers. Cover
 * rotation is started and stopped through a lifecycle handler with a 500 ms delay.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.player

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseFragment
import com.zentezo.smartlife.lizhicar.bean.live.Anchor
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.ext.repost
import com.zentezo.smartlife.lizhicar.ext.showAppToast
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.ext.startRotation
import com.zentezo.smartlife.lizhicar.ext.stopRotation
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.live.data.MsgContent18
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.ui.main2.LiveButtonStatus
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.main2.VoicePlayState
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lzbk.car.R
import com.makeramen.roundedimageview.RoundedImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import kotlinx.android.synthetic.main.fragment_mini_live_player.*

/**
 * 微直播
 */
@SensorsDataIgnoreTrackAppViewScreen
class MiniLivePlayerFragment : BaseFragment() {

    // Shared room data held by VoicePlayState; bindLiveData receives every update while this
    // fragment's lifecycle allows.
    private var liveData: MutableLiveData<LiveData> = VoicePlayState.INSTANCE.getLiveData()
    // Built on first use, which is the first mute-flag change seen in single-cover style.
    private val mHandler by lazy { LifecycleHandler(this) }

    private var anchorAdapter: com.zentezo.smartlife.lizhicar.view.AnchorAdapter<Anchor>? = null
    // Wall-clock milliseconds of the last showLiveRoom call, ignored calls included; 0 lets the
    // first call through.
    private var lastShowTime = 0L

    override fun getLayoutResId() = R.layout.fragment_mini_live_player

    fun attachLiveRoom(fragment: LiveRoomFragment?) {}
    fun attachMainViewModel(mainViewModel: MainViewModel2?) {}

    override fun initData() {
        liveData.observe(this, ::bindLiveData)
        VoicePlayState.INSTANCE.getLiveButtonStatus().observe(this, ::onButtonStatusChanged)
        VoicePlayState.INSTANCE.getMuteFlag().observe(this, ::onRotateStateChanged)
        // A Boolean success flag arrives with EVENT_DOWN_WHEAT, and any EVENT_KEY_CLOSE_ROOM
        // message makes this bar leave the room.
        LiveEventBus.get().with("EVENT_DOWN_WHEAT", Boolean::class.java).observe2(this, ::onDownWheat)
        LiveEventBus.get().with("EVENT_KEY_CLOSE_ROOM", MsgContent18::class.java).observe2(this, ::onCloseRoom)
    }

    override fun initView(savedInstanceState: Bundle?) {
        anchorAdapter = AnchorAdapter()
        anchorAdapter?.let { rvAnchor?.setAdapter(it) }
        // The listener returns true for every event, so down, move and up each call showLiveRoom;
        // the one-second guard turns a single gesture into one open.
        rvAnchor?.setOnTouchListener(::onCoverTouch)
        // checkNetwork only shows a toast, so the room is left even when offline.
        ifExit?.setClickListener {
            checkNetwork()
            infoSelf("mini live exit trigger leaveRoom")
            LiveRoomFragment.leaveRoom()
        }
        llRequestUpSeat?.setClickListener {
            // The flag that tells whether a login just happened is ignored here, and the room
            // opens with a request to go up to a seat.
            checkLogin {
                showLiveRoom(true)
            }
        }
        llSaying?.setClickListener {
            // The buttons swap on each tap: tapping llSaying unmutes and shows llMute, and tapping
            // llMute mutes and shows llSaying again.
            LiveRoomFragment.setMute(false)
            showMuteLayout()
        }
        llMute?.setClickListener {
            LiveRoomFragment.setMute(true)
            showSayingLayout()
        }

        clContainer?.setClickListener {
            showLiveRoom(false)
        }
        view?.findViewById<RoundedImageView>(R.id.ivMiniCover)?.setOnClickListener {
            showLiveRoom(false)
        }
    }

    private fun onCoverTouch(touchedView: View, event: MotionEvent): Boolean {
        showLiveRoom(false)
        return true
    }

    private fun showLiveRoom(requestUpWheat: Boolean) {
        // Every call inside the window also moves the window forward. For example, an open at
        // 10,000 ms makes a tap at 10,600 ignored, and that tap also makes a tap at 11,300
        // ignored, so an open needs a full second without calls.
        if(System.currentTimeMillis() - lastShowTime < 1000) {
            warnSelf("showLiveRoom ignore,time < 1000")
            lastShowTime = System.currentTimeMillis()
            return
        }
        lastShowTime = System.currentTimeMillis()
        // Offline only shows a toast; the open is still attempted.
        checkNetwork()
        val liveViewModel = LiveRoomFragment.getLiveViewModel()
        // Without a live view model nothing opens, although the tap still counts toward the guard.
        if(liveViewModel != null) {
            LiveRoomFragment.newInstance(activity?.supportFragmentManager!!, liveViewModel.liveId.toString(), requestUpWheat)
        }
    }

    private fun showMuteLayout() {
        llHasHandsUp?.makeGone()
        llRequestUpSeat?.makeGone()
        llSaying?.makeGone()
        llMute?.makeVisible()
    }

    private fun showSayingLayout() {
        llHasHandsUp?.makeGone()
        llRequestUpSeat?.makeGone()
        llSaying?.makeVisible()
        llMute?.makeGone()
    }

    // When logged in, function runs at once with false. Otherwise a toast and the login dialog
    // appear, and function runs with true only after a successful login; with no activity, nothing
    // further happens.
    private fun checkLogin(function: (Boolean) -> Unit) {
        if (LoginManager.isLoggedIn) {
            function.invoke(false)
        } else {
            showIfNotNull("请先登录")
            activity?.let {
                it.showLoginDialog { dialog ->
                    dialog.setOnLoginSuccess {
                        function.invoke(true)
                    }
                }
            }
        }
    }

    private fun checkNetwork() {
        // A null context counts as offline.
        if (context?.isNetworkConnected() != true) {
            showAppToast("网络异常，请稍后重试")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        infoSelf("onHiddenChanged,hidden=$hidden")
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks the shared room model to resume playback if it can; without a model
        // this does nothing.
        LiveRoomFragment.getLiveViewModel()?.resumeLiveIfCan()
    }


    // Called for every room-data update; a null liveData sets the title to null.
    private fun bindLiveData(liveData: LiveData?) {
        val liveRoomFragment = LiveRoomFragment.getCacheFragment(activity!!.supportFragmentManager)
        attachLiveRoom(liveRoomFragment)
        tvLiveTitle?.text = liveData?.title
        tvListenNum?.text = "${liveData?.userCount}人在线"
        // Single-cover style loads only the first anchor's portrait at 112×112, using the default
        // avatar while loading and on error; the list style hands the whole anchor list to
        // rvAnchor.
        if (ChannelManager.isSingleCoverStyle()) {
            val anchor = liveData?.anchorList?.getOrNull(0)
            view?.findViewById<RoundedImageView>(R.id.ivMiniCover)?.let {
                Glide.with(this).asBitmap().load(anchor?.portrait).override(112, 112).placeholder(R.mipmap.icon_user_avatar_default).error(R.mipmap.icon_user_avatar_default).into(it)
            }
        } else {
            rvAnchor?.setData(liveData?.anchorList)
        }
    }

    private fun onButtonStatusChanged(liveButtonStatus: LiveButtonStatus?) {
        liveButtonStatus ?: return
        infoSelf("btn status is $liveButtonStatus")
        // With seat control disabled, the buttons keep whatever visibility they already have.
        if (!ChannelManager.isSeatControlEnabled()) return
        // HANDS_UP offers the request button, HANDS_UP_ALREADY shows the pending indicator, and
        // any other status leaves the layout unchanged.
        when (liveButtonStatus) {
            LiveButtonStatus.HANDS_UP -> {
                llHasHandsUp?.makeGone()
                llRequestUpSeat?.makeVisible()
                llSaying?.makeGone()
                llMute?.makeGone()
            }
            LiveButtonStatus.HANDS_UP_ALREADY -> {
                llHasHandsUp?.makeVisible()
                llRequestUpSeat?.makeGone()
                llSaying?.makeGone()
                llMute?.makeGone()
            }
            LiveButtonStatus.SPEAKING -> {
                showSayingLayout()
            }
            LiveButtonStatus.MUTE -> {
                showMuteLayout()
            }
            else -> {
            }
        }
    }

    // Rotation follows the mute flag only in single-cover style: muted stops the cover spinning
    // and unmuted starts it, each 500 ms after the change.
    private fun onRotateStateChanged(isMute: Boolean) {
        if (ChannelManager.isSingleCoverStyle()) {
            if (isMute) {
                mHandler.repost(stopRotateRunnable, 500)
            } else {
                mHandler.repost(startRotateRunnable, 500)
            }
        }
    }
    // A false flag changes nothing; success restores the same request-seat layout as HANDS_UP.
    private fun onDownWheat(success: Boolean) {
        infoSelf("get down wheat success")
        if (success) {
            if (!ChannelManager.isSeatControlEnabled()) return
            llHasHandsUp?.makeGone()
            llRequestUpSeat?.makeVisible()
            llSaying?.makeGone()
            llMute?.makeGone()
        }
    }

    private fun onCloseRoom(content: MsgContent18) {
        LiveRoomFragment.leaveRoom()
    }

    // Both runnables look up the cover when they run, so they do nothing once the view is gone.
    private val startRotateRunnable = Runnable {
        debugSelf("startRotateRunnable")
        view?.findViewById<RoundedImageView>(R.id.ivMiniCover)?.startRotation()
    }

    private val stopRotateRunnable = Runnable {
        debugSelf("stopRotateAnimRunnable")
        view?.findViewById<RoundedImageView>(R.id.ivMiniCover)?.stopRotation()
    }

    // The Boolean itemCount chooses between the "more" icon and an 80×80 avatar, which uses the
    // default image while loading and on error.
    class AnchorAdapter : com.zentezo.smartlife.lizhicar.view.AnchorAdapter<Anchor>() {
        override fun bindView(context: Context?, view: View?, itemCount: Boolean, item: Anchor?) {
            val avatarView = view?.findViewById<RoundedImageView>(R.id.ivAnchorAvatar)
            val moreView = view?.findViewById<IconFontTextView>(R.id.tvMore)
            if (itemCount) {
                avatarView?.visibility = View.GONE
                moreView?.visibility = View.VISIBLE
            } else {
                avatarView?.visibility = View.VISIBLE
                moreView?.visibility = View.GONE
                avatarView?.let {
                    Glide.with(it).asBitmap().load(item?.portrait).override(80, 80).placeholder(R.mipmap.icon_user_avatar_default).error(R.mipmap.icon_user_avatar_default).into(it)
                }
            }
        }
    }

}
