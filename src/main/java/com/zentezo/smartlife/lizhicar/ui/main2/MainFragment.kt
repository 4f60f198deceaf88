/*
 * Hosts the main screen: a three-tab container (live list, found, mine) with a mini player and an
 * error view with retry. It is also the one entry point for playback control from media-session
 * keys, channel back keys, voice-assistant actions and voice commands. Key and command handlers
 * first let a live room consume the input, then pass it to the shared MainViewModel2, which does
 * the playback, seeking, marking and subscribing. Delayed work runs on one main-looper handler,
 * where skip and resume actions are debounced by removing the pending runnable before reposting
 * it. initData wires the event and LiveData observers, initView builds the tabs and shows the
 * found tab, and onResume/onPause report play status and schedule a resume.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseFragment
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.attachFragment
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.detachFragment
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.lastTime
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.repost
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.manager.ChannelKeyBackManager
import com.zentezo.smartlife.lizhicar.manager.DialogTracker
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.startup.TrackerReporter
import com.zentezo.smartlife.lizhicar.ui.live.LiveListFragment
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.login.checkLogin
import com.zentezo.smartlife.lizhicar.ui.main2.found.FoundFragment
import com.zentezo.smartlife.lizhicar.ui.main2.player.MiniPlayerFragment
import com.zentezo.smartlife.lizhicar.ui.mine.MineFragment
import com.zentezo.smartlife.lizhicar.ui.operate.OperateDialogFragment
import com.zentezo.smartlife.lizhicar.ui.recommend.RecommendDialogFragment
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
import com.zentezo.smartlife.lizhicar.voice.VoiceControlManager
import com.zentezo.smartlife.lzbk.car.R as CarR
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.json.JSONObject
import kotlin.system.exitProcess

@SensorsDataIgnoreTrackAppViewScreen
class MainFragment : BaseFragment(), IMediaSessionListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each tab fragment is created on first selection and then kept, so switching tabs attaches
     * and detaches the same instances instead of recreating them.
     */
    private var liveListFragment: LiveListFragment? = null
    private var foundFragment: FoundFragment? = null
    private var mineFragment: MineFragment? = null

    /**
     * Tag of the visible tab: 1 live, 2 found, 3 mine. It starts at -1 so the first switchFragment
     * call is never skipped as a repeat.
     */
    private var currentTag = -1

    /**
     * Bound to the main looper so runnables posted from key callbacks run on the UI thread and can
     * be cancelled with removeCallbacks.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Read once at construction, so MainApplication.mainViewModel must already be set when this
     * fragment is created, otherwise the !! throws.
     */
    private val viewModel: MainViewModel2 = MainApplication.mainViewModel!!

    /**
     * Kept as fields so the same instance can be removed from the handler; a new lambda for each
     * post could not be cancelled.
     */
    private val nextRunnable = Runnable {
        playNext()
    }

    /**
     * Both skip helpers post a key-playback event after asking the view model to switch track.
     */
    private fun playNext() {
        viewModel.switchNext()
        EventPoster.postKeyPlayBack()
    }

    private val prevRunnable = Runnable {
        playPrevious()
    }

    private fun playPrevious() {
        viewModel.switchPre()
        EventPoster.postKeyPlayBack()
    }

    private val resumePlayRunnable = Runnable {
        resumePlay()
    }

    private val autoPlayRunnable = Runnable {
        autoPlay()
    }

    /**
     * A paused, ready player is simply resumed; in every other case canAutoPlay is set from the
     * current pause state and startPlay is requested. Example: a ready player that is not paused
     * gives canAutoPlay = true, then startPlay.
     */
    private fun resumePlay() {
        infoSelf("resumePlayRunnable")
        // 在直播间不响应播放器的操作
        if (LiveRoomFragment.isInRoom()) {
            infoSelf("resumePlayIfCan getCacheFragment not null")
            return
        }
        if (viewModel.isPlayerReady()) {
            if (LocalPlayer.isPaused) {
                viewModel.resumePlay()
            } else {
                viewModel.canAutoPlay = !LocalPlayer.isPaused

                viewModel.startPlay()
            }
        } else {
            viewModel.canAutoPlay = !LocalPlayer.isPaused

            viewModel.startPlay()
        }
    }


    /**
     * The Weima channel gets its own layout, which also holds the exit button made visible in
     * initView.
     */
    override fun getLayoutResId(): Int {
        return if (ChannelManager.isWeima()) {
            CarR.layout.fragment_main_weima
        } else {
            CarR.layout.fragment_main
        }
    }

    /**
     * Every observer is registered with this fragment as lifecycle owner, so none of them is
     * delivered to once the fragment is destroyed.
     */
    override fun initData() {
        viewModel.initViewModel()

        LiveEventBus.get().with("EVENT_KEY_MAIN_SWITCH_FRAGMENT", Int::class.java).observe2(this) {
            onSwitchFragment(it)
        }

        LiveEventBus.get().with("EVENT_NETWORK_ERROR", String::class.java).observe2(this) {
            onNetworkError(it)
        }

        VoiceControlManager.sInstance.getVoiceCommands()?.observe(this) {
            onVoiceCommand(
                it
            )
        }

        LiveEventBus.get().with("EVENT_KEY_UPDATE_PODCAST_DIALOG_INFO").observe2(this) {
            onPodcastDialogUpdate(
                it
            )
        }

        viewModel.recommendDialogLiveData
            .observe(this) {
                showRecommendDialog(it)
            }

        LiveEventBus.get().with("EVENT_NEED_SYNC_PHONE_ITEM", ProgressInfo2::class.java)
            .observe2(this) {
                showLastPlayingDialog(
                    it
                )
            }

        viewModel.checkLastPlayingInfo()


        viewModel.mOperationalVM.launchEvent.observe(this) {
            onOperationEvent(it)
        }

        // Channel back-key events go through handleKeyUp with no intent, so rewind and
        // fast-forward from this path fall back to 15 and 30 seconds.
        ChannelKeyBackManager.init {
            handleKeyUp(it, null)
        }
    }

    /**
     * The check listeners are set before switchFragment(2), so checking the found tab there goes
     * through onCheckedChanged, which then returns early because currentTag already equals 2.
     */
    override fun initView(savedInstanceState: Bundle?) {
        view?.run {
            findViewById<RadioButton>(R.id.liveTag)?.setOnCheckedChangeListener(this@MainFragment)
            findViewById<RadioButton>(R.id.foundTag)?.setOnCheckedChangeListener(this@MainFragment)
            findViewById<RadioButton>(R.id.mineTag)?.setOnCheckedChangeListener(this@MainFragment)
        }
        // 默认展示发现页
        switchFragment(2)

        initMiniPlayerFragment()

        initErrorView()

        initTabClicks()

        if (ChannelManager.isWeima()) {
            view?.findViewById<FrameLayout>(R.id.btnExit)?.makeVisible()
        }
    }

    /**
     * Looks the mini player up by tag first, so a fragment the framework restored is reused rather
     * than added to miniPlayerFragmentContainer a second time. Returns without a player when there
     * is no fragment manager.
     */
    private fun initMiniPlayerFragment() {
        val fm = fragmentManager ?: return
        var miniPlayerFragment =
            fm.findFragmentByTag("MainFragment-MiniPlayerFragment") as MiniPlayerFragment?

        infoSelf("initMiniPlayerFragment,miniPlayerFragment null? ${miniPlayerFragment == null}")

        if (miniPlayerFragment == null) {
            miniPlayerFragment = MiniPlayerFragment()
            fm.beginTransaction().run {
                this.add(
                    CarR.id.miniPlayerFragmentContainer,
                    miniPlayerFragment!!,
                    "MainFragment-MiniPlayerFragment"
                )
                this.commit()
            }
        }

        attachFragment(miniPlayerFragment!!)
    }

    /**
     * Only a button becoming checked switches tabs. The unchecks done inside switchFragment also
     * arrive here with isChecked false and are ignored. The match is by view identity against the
     * three tab buttons, and the click is tracked in both cases.
     */
    @SensorsDataInstrumented
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            when (buttonView) {
                view?.findViewById<View>(R.id.liveTag) -> {
                    switchFragment(1)
                }

                view?.findViewById<View>(R.id.foundTag) -> {
                    switchFragment(2)
                }

                view?.findViewById<View>(R.id.mineTag) -> {
                    switchFragment(3)
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

    /**
     * Creates and adds the tab fragment on first use, hands it the shared view model each time,
     * detaches the other two and attaches it. currentTag is set before the radio buttons are
     * synced because the checked change re-enters here and must hit the early return. An unknown
     * tag returns without changing anything.
     */
    private fun switchFragment(tag: Int) {
        infoSelf("switchFragment,tag=$tag")
        if (currentTag == tag) {
            infoSelf("(mCurrentShowingTag == tag")
            return
        }
        when (tag) {
            1 -> {
                if (liveListFragment == null) {
                    liveListFragment = LiveListFragment.newInstance()
                    addFragment(liveListFragment!!)
                }
                liveListFragment?.bindMainViewModel(viewModel)
                detachFragment(foundFragment)
                detachFragment(mineFragment)
                attachFragment(liveListFragment)
            }

            2 -> {
                if (foundFragment == null) {
                    foundFragment = FoundFragment()
                    addFragment(foundFragment!!)
                }
                foundFragment?.setViewModel(viewModel)
                detachFragment(liveListFragment)
                detachFragment(mineFragment)
                attachFragment(foundFragment)
            }

            3 -> {
                if (mineFragment == null) {
                    mineFragment = MineFragment.create()
                    addFragment(mineFragment!!)
                }
                mineFragment?.mainViewModel = viewModel
                detachFragment(liveListFragment)
                detachFragment(foundFragment)
                attachFragment(mineFragment)
            }

            else -> {
                warnSelf("tag 不存在")
                return
            }
        }
        currentTag = tag

        // Clears all three buttons and checks only the current one, so the radio state follows
        // tabs switched by events as well as by taps.
        view?.findViewById<RadioButton>(R.id.liveTag)?.isChecked = false
        view?.findViewById<RadioButton>(R.id.foundTag)?.isChecked = false
        view?.findViewById<RadioButton>(R.id.mineTag)?.isChecked = false

        when (currentTag) {
            1 -> {
                view?.findViewById<RadioButton>(R.id.liveTag)?.isChecked = true
            }

            2 -> {
                view?.findViewById<RadioButton>(R.id.foundTag)?.isChecked = true
            }

            3 -> {
                view?.findViewById<RadioButton>(R.id.mineTag)?.isChecked = true
            }
        }
        if (!ChannelManager.isLixiang()) {
        }
    }

    /**
     * Only tab fragments that implement IScrollFirst are scrolled. A tab not yet created gives
     * null and nothing happens.
     */
    private fun scrollTabToFirst(tag: Int) {
        val fragment = getFragmentByTag(tag)
        if (fragment is IScrollFirst) {
            fragment.scrollToFirst()
        }
    }

    private fun getFragmentByTag(tag: Int): Fragment? {
        return when (tag) {
            1 -> {
                liveListFragment
            }

            2 -> {
                foundFragment
            }

            3 -> {
                mineFragment
            }

            else -> {
                null
            }
        }
    }

    /**
     * Shows the operation dialog only when no operate dialog is already on top, the event id is
     * not "0" and the user has not joined the event yet.
     */
    private fun onOperationEvent(it: OperationEvent?) {

        if (DialogTracker.isTopOperateDialog()) {
            return
        }
        if (it != null && it.id == "0") {
            warnSelf("id is 0 ignore it")
            return
        }
        if (it?.hasJoined == true) {
            warnSelf("user has joined the event yet id = ${it?.id} ignore it")
            return
        }
        val dialog = OperateDialogFragment.create()
        dialog.event = it
        dialog.show(childFragmentManager, "OperateDialogFragment")
    }

    /**
     * Adds into flTagContainer through the activity's fragment manager, and does nothing if the
     * fragment has no activity.
     */
    private fun addFragment(currentFragment: Fragment) {
        activity?.run {
            supportFragmentManager.beginTransaction().run {
                this.add(CarR.id.flTagContainer, currentFragment)
                this.commit()
            }
        }
    }

    private fun initErrorView() {
        view?.findViewById<View>(CarR.id.errorViewRetryButton)?.setOnClickListener {
            onErrorRetryClick(it);
        }
    }

    /**
     * Hides the error view at once and checks the network again one second later on the handler.
     */
    @SensorsDataInstrumented
    private fun onErrorRetryClick(it: View) {
        view?.findViewById<View>(R.id.errorViewParent)?.makeGone()
        handler.postDelayed({
            retryPlay()
        }, 1000)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    private fun retryPlay() {
        viewModel.checkNetworkAvailable()
    }

    /**
     * Run by onNetworkError two seconds after an error is shown. When checkNetworkAvailable(true,
     * false) returns true, an empty network-error message is posted.
     */
    private fun autoPlay() {
        if (viewModel.checkNetworkAvailable(true, false)) {
            EventPoster.postNetworkError("")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveRoomFragment.leaveRoom()
    }

    /**
     * Routes a media-session key. A cached live room fragment may consume it first, then any live
     * view model takes it. Only otherwise does the player handle it, chosen by LIZHI_ACTION_TYPE:
     * favorite, voice function or plain transport key. Returns true on every path, and needs an
     * attached activity because of activity!!.
     */
    override fun onMediaSessionKeyUp(keycode: Int, intent: Intent?): Boolean {
        infoSelf("onMediaSessionKeyUp,keycode=$keycode")
        val playType = intent?.getStringExtra("LIZHI_ACTION_TYPE")

        val liveRoomFragment = LiveRoomFragment.getCacheFragment(activity!!.supportFragmentManager)
        if (liveRoomFragment != null) {
            if (liveRoomFragment.onMediaSessionKeyUp(keycode, intent)) {
                return true
            }
        }
        // Once a live view model exists, the key is handed to it and reported as handled whatever
        // it does with it.
        if (LiveRoomFragment.getLiveViewModel() != null) {
            LiveRoomFragment.getLiveViewModel()?.onMediaSessionKeyUp(keycode, intent)
            return true
        }

        // The favorite command first passes 0 to setCollectionState2 on the media session, then
        // marks only when checkLogin runs its block.
        if (playType == "COMMAND_EXECUTE_FAVORITE") {
            MediaSessionManager.instance.setCollectionState2(0)
            checkLogin {
                viewModel.mark()
            }
        } else if (playType == "LIZHI_ACTION_TYPE_FUNCTION") {
            handleVoiceControl(keycode, intent)
        } else {
            infoSelf("onMediaSessionKeyUp,audio player deal keycode=$keycode")

            // media session's own codes: 2 pause, 6 play, 9 previous, 10 next
            when (keycode) {
                2 -> {
                    viewModel.pausePlay(false)
                }

                // On the XpP7 channel a play key releases the player instead of starting it.
                // Elsewhere it enables auto-play and schedules a debounced resume.
                6 -> {
                    if (!ChannelManager.isXpP7()) {
                        viewModel.canAutoPlay = true
                        postResumePlay()
                    } else {
                        viewModel.pausePlayAndRelease()
                    }
                }

                // Each skip press cancels the pending skip and reschedules it one second out.
                // Presses at 0 ms and 600 ms therefore give a single switch at 1600 ms.
                9 -> {
                    handler.removeCallbacks(prevRunnable)
                    handler.postDelayed(prevRunnable, 1000L)
                }

                10 -> {
                    handler.removeCallbacks(nextRunnable)
                    handler.postDelayed(nextRunnable, 1000L)
                }

                else -> {
                    handleKeyUp(keycode, intent)
                }
            }
        }
        return true
    }

    /**
     * Also called from onResume, so a resume and a play key within 200 ms lead to one resumePlay
     * run.
     */
    private fun postResumePlay() {
        handler.removeCallbacks(resumePlayRunnable)
        handler.postDelayed(resumePlayRunnable, 200L)
    }

    /**
     * Handles standard KeyEvent codes from the media-session fallback and from channel back keys;
     * any other code is ignored.
     */
    private fun handleKeyUp(keycode: Int, intent: Intent?) {
        infoSelf("handleKeyUp,keyCode=$keycode")
        when (keycode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                viewModel.pausePlayAndRelease()
            }

            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                viewModel.startPlay()
            }

            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                viewModel.pausePlay(false)
            }

            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                viewModel.switchNext()
            }

            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                viewModel.switchPre()
            }

            // A null intent gives the 15-second default. An intent without LIZHI_VALUE gives -1,
            // which is rejected with a toast and no seek. Example: the channel back-key path calls
            // seekBackward(15).
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                val seconds = intent?.getIntExtra("LIZHI_VALUE", -1) ?: 15
                if (seconds == -1) {
                    showIfNotNull("无效快退指令， seconds=$seconds")
                    return
                }
                viewModel.seekBackward(seconds)
            }

            // Same pattern as rewind with a 30-second default: only a missing intent yields the
            // default, and a missing extra is rejected.
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                val seconds = intent?.getIntExtra("LIZHI_VALUE", -1) ?: 30
                if (seconds == -1) {
                    showIfNotNull("无效快进指令， seconds=$seconds")
                    return
                }
                viewModel.seekForward(seconds)
            }
        }
    }

    // Keycodes of the voice assistant's function actions
    private fun handleVoiceControl(keycode: Int, intent: Intent?) {
        // Keys 1004 to 1009 act only through checkLogin. The paired keys 1006/1007 and 1008/1009
        // call the same method, subscribeAnchor or mark, and use the current LiveData value to
        // decide whether to call it.
        when (keycode) {
            1000 -> {
                viewModel.seekTo(0)
            }

            1001 -> {
                // A null intent means 1x speed. A missing extra gives -1f and fails the positivity
                // check.
                val keyValue = intent?.getFloatExtra("LIZHI_VALUE", -1f) ?: 1f
                if (keyValue <= 0) {
                    showIfNotNull("无效倍数指令， speed=$keyValue")
                    return
                }
                // Exact float comparison works here because all five allowed speeds are exactly
                // representable. A request such as 1.25 is refused with a toast and the speed
                // stays unchanged.
                if (keyValue != 2f && keyValue != 1.5f && keyValue != 1f && keyValue != 0.75f && keyValue != 0.5f) {
                    showIfNotNull(
                        "仅支持2.0、1.5、1.0、0.75、0.5倍速播放"
                    )
                    return
                }
                viewModel.setSpeed(keyValue)
            }

            1002 -> {
                // This acts only when live is enabled, and sets auto-play only if checkNetworkAvailable
                // reports true.
                if (viewModel.liveEntranceLiveData.value == true) {
                    VoiceLiveReporter.reportLiveClick("直播")
                    if (viewModel.checkNetworkAvailable()) {
                        viewModel.canAutoPlay = true
                    }
                }
            }

            1004 -> {
                checkLogin {
                    viewModel.mSelectTag = "TAG_SUBSCRIBE"
                    viewModel.switchTag()
                }

            }

            1005 -> {
                checkLogin {
                    viewModel.mSelectTag = "TAG_COLLECTION"
                    viewModel.switchTag()
                }

            }

            1006 -> {
                checkLogin {

                    // A null subscription state counts as not subscribed here, while 1007 treats
                    // null as subscribed. With an unknown state, both commands call
                    // subscribeAnchor.
                    if (viewModel.subscribeLiveData.value != true) {
                        viewModel.subscribeAnchor()
                    } else {
                        showIfNotNull("已订阅")
                    }
                }

            }

            1007 -> {
                checkLogin {

                    if (viewModel.subscribeLiveData.value != false) {
                        viewModel.subscribeAnchor()
                    } else {
                        showIfNotNull("已取消订阅")
                    }
                }

            }

            1008 -> {
                checkLogin {

                    // Same null handling as 1006/1007: an unknown collection state lets both 1008
                    // and 1009 call mark.
                    if (viewModel.collectLiveData.value != true) {
                        viewModel.mark()
                    } else {
                        showIfNotNull("已收藏")
                    }
                }

            }

            1009 -> {
                checkLogin {

                    if (viewModel.collectLiveData.value != false) {
                        viewModel.mark()
                    } else {
                        showIfNotNull("已取消收藏")
                    }
                }

            }

        }
    }

    /**
     * Shows the cross-device resume dialog once per needShowSyncDialog flag, clearing the flag
     * before the dialog appears so a later event cannot open another. Continuing stores the
     * progress in lastPlayingInfoLiveData before playLastPlayingVoice. A null info is ignored.
     */
    private fun showLastPlayingDialog(it: ProgressInfo2?) {
        if (it != null) {
            debugSelf("checkLastPlayingInfoResult$it")
            if (viewModel.needShowSyncDialog) {
                viewModel.needShowSyncDialog = false
                DialogUtils.showCommonDialog(
                    activity,
                    "最近收听",
                    "是否继续收听其他设备播放过的？",
                    "继续收听", "不想听", { dialog ->
                        viewModel.lastPlayingInfoLiveData.value = it
                        viewModel.playLastPlayingVoice()
                        dialog.dismiss()
                    }, { dialog ->
                        dialog.dismiss()
                    }, false, "《${it.name}》"
                )
            }
        }
    }

    /**
     * Only a true value leads on to a dialog, and fragmentManager must be non-null when show is
     * called.
     */
    private fun showRecommendDialog(it: Boolean) {
        if (it != true) {
            return
        }
        infoSelf("first in ,show the recommend dialog")
        // 先检测有无dialog，如果有则不展示dialog
        val dialog = fragmentManager?.findFragmentByTag("RecommendDialogFragment") as DialogFragment?
        if (dialog != null && dialog.isVisible) {
            return
        }
        RecommendDialogFragment.newInstance().run {
            this.mainViewModel = this@MainFragment.viewModel
            show(this@MainFragment.fragmentManager!!, "RecommendDialogFragment")
        }
    }

    private fun onPodcastDialogUpdate(it: Any?) {
    }

    /**
     * Maps a voice command to the view model, then resets the shared command LiveData to NONE so
     * the same command is not handed again to an observer. The NONE check keeps that reset from
     * triggering another reset when it comes back through this observer.
     */
    private fun onVoiceCommand(it: VoiceCommand) {
        when (it.command) {
            COMMAND.PLAY -> {
                viewModel.startPlay()
            }

            COMMAND.PAUSE -> {
                viewModel.pausePlay(false)
            }

            COMMAND.PREVIOUS -> {
                viewModel.switchPre()
            }

            COMMAND.NEXT -> {
                viewModel.switchNext()
            }

            COMMAND.PLAY_PAUSE -> {
                viewModel.pausePlayAndRelease()
            }

            COMMAND.SEEK_TO -> {
                viewModel.seekTo(it.duration)
            }

            COMMAND.OPEN_PLAYING_DIALOG -> {
                PlayingDialog.showDialog(activity!!.supportFragmentManager)
            }

            COMMAND.CLOSE_PLAYING_DIALOG -> {
                LiveEventBus.get().with("EVENT_CLOSE_PLAYING_DIALOG").postValue("")
            }

            // Unlike the 1008 key, a null collection state is treated as already collected here:
            // only an explicit false calls mark.
            COMMAND.COLLECT -> {
                checkLogin {

                    if (viewModel.collectLiveData.value == false) {
                        viewModel.mark()
                    } else {
                        showIfNotNull("已收藏")
                    }
                }

            }

            // Likewise, only an explicit true calls mark to cancel.
            COMMAND.CANCEL_COLLECT -> {
                checkLogin {

                    if (viewModel.collectLiveData.value == true) {
                        viewModel.mark()
                    } else {
                        showIfNotNull("已取消收藏")
                    }
                }

            }

            // Ignored while a podcast dialog is on top or inside a live room; both cases return
            // before the command reset at the end of this method.
            COMMAND.SUBSCRIBE -> {
                if (DialogTracker.isTopPodCastDialog()) {
                    return
                }
                if (LiveRoomFragment.isInRoom().not()) {
                    checkLogin {

                        if (viewModel.subscribeLiveData.value != true) {
                            viewModel.subscribeAnchor()
                        } else {
                            showIfNotNull("已订阅")
                        }
                    }

                } else {
                    return
                }
            }

            COMMAND.UNSUBSCRIBE -> {
                if (DialogTracker.isTopPodCastDialog()) {
                    return
                }
                if (LiveRoomFragment.isInRoom().not()) {
                    checkLogin {

                        if (viewModel.subscribeLiveData.value != false) {
                            viewModel.subscribeAnchor()
                        } else {
                            showIfNotNull("已取消订阅")
                        }
                    }
                } else {
                    return
                }
            }

            else -> {

            }
        }
        if (it.command != COMMAND.NONE) {
            VoiceControlManager.sInstance.getVoiceCommands()?.value = VoiceCommand(COMMAND.NONE)
        }
    }

    /**
     * A non-empty message shows the error view and schedules autoPlay two seconds later through
     * repost; an empty message hides the view.
     */
    private fun onNetworkError(it: String) {
        if (it.isNotEmpty()) {
            view?.findViewById<View>(R.id.errorViewParent)?.makeVisible()
            handler.repost(autoPlayRunnable, 2000L)
        } else {
            view?.findViewById<View>(R.id.errorViewParent)?.makeGone()
        }
    }

    private fun onSwitchFragment(it: Int) {
        switchFragment(it)
    }

    @SensorsDataInstrumented
    private fun onExitClick(it: View) {
        handleBackPress()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * These click listeners run alongside the check listeners. A tap on a tab scrolls that tab to
     * its first item, including when the tab is already selected and its check state does not
     * change.
     */
    private fun initTabClicks() {
        view?.let {
            it.findViewById<RadioButton>(R.id.liveTag)?.setOnClickListener { v ->
                onLiveTabClick(v)
            }
            it.findViewById<RadioButton>(R.id.foundTag)?.setOnClickListener { v ->
                onFoundTabClick(v)
            }
            it.findViewById<RadioButton>(R.id.mineTag)?.setOnClickListener { v ->
                onMineTabClick(v)
            }
            if (!ChannelManager.isLixiang()) {
            }
            it.findViewById<FrameLayout>(R.id.btnExit)?.setOnClickListener { v ->
                onExitClick(v)
            }
        }
    }

    @SensorsDataInstrumented
    private fun onMineTabClick(it: View) {
        scrollTabToFirst(3)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onFoundTabClick(it: View) {
        scrollTabToFirst(2)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onLiveTabClick(it: View) {
        scrollTabToFirst(1)
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * Pause and resume report the same PlayStatus event, with occasion_type 1 here and 2 from
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        trackPlayStatus2(false)
    }

    /**
     * Status is read from playStatusChangeResult at call time; any other value, null included, is
     * reported as 0. Business type and id come from SensorManager's current page fields.
     */
    private fun trackPlayStatus2(play: Boolean) {
        Logger2.debug("SensorsDataAPI", "trackPlayStatus($play)")
        SensorManager.trackEvent("PlayStatus", JSONObject().apply {
            put("business_type", SensorManager.pageBusinessType)
            // play states 1, 6 and 2 are reported as playing
            put(
                "status",
                if (viewModel.playStatusChangeResult.value == 1
                    || viewModel.playStatusChangeResult.value == 6
                    || viewModel.playStatusChangeResult.value == 2
                ) 1 else
                    0
            )
            put("voice_id", SensorManager.pageBusinessId)
            put("occasion_type", if (play) 2 else 1)
        })
    }

    /**
     * Resuming also schedules resumePlay after 200 ms, which does nothing while inside a live
     * room.
     */
    override fun onResume() {
        super.onResume()
        trackPlayStatus2(true)
        postResumePlay()
    }

    /**
     * XpP7 sends the task to the background without exiting. Elsewhere, a second press within 2000
     * ms of the last, or any press on Weima, stops playback, leaves the live room, reports the
     * close and exits one second later. Otherwise lastTime is recorded and a hint is shown.
     * Example: presses at t and t+1500 ms exit; at t and t+2500 ms the second only resets the
     * timer.
     */
    fun handleBackPress() {
        if (ChannelManager.isXpP7()) {
            activity?.moveTaskToBack(true)
        } else if (System.currentTimeMillis() - lastTime < 2 * 1000 || ChannelManager.isWeima()) {
            viewModel.stopPlay()
            LiveRoomFragment.leaveRoom()
            TrackerReporter.reportAppClose()
            // Handler() takes the calling thread's looper, which is the main thread when reached
            // from the back key or exit button.
            Handler().postDelayed({
                exitApp()
            }, 1000)
        } else {
            lastTime = System.currentTimeMillis()
            showIfNotNull("再按一次退出")
        }
    }

    /**
     * Finishes the activity, then ends the process with status 0, so it never returns.
     */
    private fun exitApp(): Nothing {
        activity?.finish()
        exitProcess(0)
    }
}
