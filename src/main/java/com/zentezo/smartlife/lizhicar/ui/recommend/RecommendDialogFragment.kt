/*
 * Shows the startup recommendation list as a dialog that closes itself after a countdown unless
 * the user keeps interacting. initView builds the grid, the click handlers and a process-lifecycle
 * observer; initData wires the view model's list and countdown LiveData, starts the timer and only
 * then loads the list. Each touch, scroll or item click calls resetCountDown, and closing by
 * outside tap, close button or countdown reaching 0 goes through closeDialog after reporting a
 * reason. Full-screen channels skip both animations, get no countdown from the view model, and use
 * a horizontal grid at full width.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.utils.AnimationHelper
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.setOnTouchCallback
import com.zentezo.smartlife.lizhicar.reporter.MainEventReporter
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.GridSpacingDecoration
import com.zentezo.smartlife.lizhicar.view.ImageLoadRecyclerView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.concurrent.atomic.AtomicBoolean
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 启动推荐
 */
class RecommendDialogFragment : BaseVMDialogFragment<RecommendDialogVM>(),
    OnItemClickListener {
    companion object {
        fun newInstance(): RecommendDialogFragment {
            return RecommendDialogFragment()
        }
    }

    /**
     * Chosen on first access and then reused for the whole fragment, including onDestroyView;
     * full-screen channels get the Lx variant.
     */
    private val mAdapter: AbsRecommendForNewAdapter by lazy {
        if (ChannelManager.isFullScreenChannel()) RecommendForNewAdapterLx() else RecommendForNewAdapter()
    }

    /**
     * 主ViewModel
     */
    var mainViewModel : MainViewModel2 ?= null

    /**
     * 关闭弹窗
     */
    private fun closeDialog() {
        view?.findViewById<View>(R.id.vShadow)?.makeGone()
        // With no attached activity nothing is dismissed; in the animated branch a missing
        // flContainer also leaves the dialog open.
        activity?.let {
            if (ChannelManager.isFullScreenChannel()) {
                this@RecommendDialogFragment.dismiss()
            } else {
                // dismiss runs only in the animation's end callback, after animOutDuration, with
                // the container hidden first.
                view?.findViewById<FrameLayout>(R.id.flContainer)?.let { flContainer ->
                    AnimationHelper.startAnimation(flContainer, it, animOutDuration) {
                        view?.findViewById<FrameLayout>(R.id.flContainer)?.makeGone()
                        this@RecommendDialogFragment.dismiss()
                    }
                }
            }
        }
    }

    /**
     * 初始化事件
     */
    private fun initListener() {
        // A click on the outer layout counts as tapping empty space and is reported as
        // CLICK_EMPTY_CLOSE.
        view?.findViewById<ConstraintLayout>(R.id.clContainer)?.setOnClickListener {
            MainEventReporter.reportClose(MainEventReporter.CloseType.CLICK_EMPTY_CLOSE)
            closeDialog()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // This id comes from a different R class than the other views; if the inflated layout has
        // no such view, no close-button listener is set.
        view?.findViewById<View>(com.zentezo.smartlife.lzbk.car.R.id.closeBlock)?.setOnClickListener {
            MainEventReporter.reportClose(MainEventReporter.CloseType.CLICK_BTN_CLOSE)
            closeDialog()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Touching the panel only postpones the auto-close; it never closes the dialog.
        view?.findViewById<FrameLayout>(R.id.flContainer)?.setOnTouchCallback {
            Logger2.infoSelf(this@RecommendDialogFragment, "touch the blank space and reset the countdown timer")
            viewModel.resetCountDown()
        }
    }

    /**
     * 是否已经触摸过
     */
    private val hasTouched: AtomicBoolean = AtomicBoolean(false)

    /**
     * 初始化列表
     */
    private fun initList() {
        mAdapter.setOnItemClickListener(this@RecommendDialogFragment)
        mAdapter.setNetworkListener {
            if (!it) {
                this@RecommendDialogFragment.toast("网络异常，请稍后重试")
            }
        }
        view?.findViewById<ImageLoadRecyclerView>(R.id.rvRecommendForNew)?.let {
            //2列的grid
            it.layoutManager = GridLayoutManager(activity, 2)
            // Replaces the vertical manager set just above; with HORIZONTAL orientation the span
            // count 2 means two rows that scroll sideways.
            if(ChannelManager.isFullScreenChannel()){
                it.layoutManager =
                    GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false)
                //间隔
                it.addItemDecoration(
                    GridSpacingDecoration(
                        60,
                        0,
                        90,
                        90
                    )
                )
            } else {
                //间隔
                it.addItemDecoration(
                    GridSpacingDecoration(
                        40,
                        40
                    )
                )
            }
            it.adapter = mAdapter
        }

        // compareAndSet lets only the first touch install the scroll watcher. ACTION_DOWN resets
        // the countdown once per gesture, and returning false leaves the event to the RecyclerView
        // for scrolling and item clicks.
        view?.findViewById<ImageLoadRecyclerView>(R.id.rvRecommendForNew)?.setOnTouchListener { _, motionEvent ->
            if (hasTouched.compareAndSet(false, true)) {
                initScrollWatcher()
            }

            if (motionEvent.action == android.view.MotionEvent.ACTION_DOWN) {
                Logger2.infoSelf(this@RecommendDialogFragment, "recyclerView touched! reset the countdown timer")
                viewModel.resetCountDown()
            }
            return@setOnTouchListener false
        }
    }

    private fun initScrollWatcher() {
        Logger2.infoSelf(this@RecommendDialogFragment, "initScrollWatcher")
        view?.findViewById<ImageLoadRecyclerView>(R.id.rvRecommendForNew)?.mScrollWatcher = {
            if (it) {
                Logger2.infoSelf(this@RecommendDialogFragment, "recyclerView scrolled! reset the countdown timer")
                viewModel.resetCountDown()
            }
        }
    }

    /**
     * Read when the fragment is constructed, as is animOutDuration.
     */
    private val animInDuration = ViewLayoutProvider.getEnterAnimation()

    /**
     * 第一次进入动画
     */
    private fun performInAnimation() {
        //全屏渠道跳过动画
        if (ChannelManager.isFullScreenChannel()) {
            return
        }
        view?.findViewById<FrameLayout>(R.id.flContainer)?.let {
            // activity!! throws if the fragment has no activity at this point; the shadow appears
            // only after the enter animation ends.
            AnimationHelper.startAnimation(it, activity!!, animInDuration) {
                view?.findViewById<View>(R.id.vShadow)?.makeVisible()
            }
        }
    }

    override fun getLayoutId(): Int {
        //推荐弹窗布局
        return ViewLayoutProvider.getRecommendDialogLayout()
    }

    /**
     * Starting the countdown before the observers exist and loading the list last means the list
     * observer is already registered when loadRecommendList sets the value.
     */
    override fun initData() {
        Logger2.infoSelf(viewModel, "init data and start countdown time")
        viewModel.resetCountDown()

        viewModel.recommendListData.observe(
            this
        ) {
            // replaceData runs even for a null or empty list, clearing old items before the early
            // return.
            mAdapter.replaceData(it)
            if (it.isNullOrEmpty()){
                return@observe
            }
            // A non-empty list marks item 0 and switches the main screen to the stored tag without
            // a position.
            mAdapter.updateItem(0)
            mainViewModel?.switchTag(tagName)
        }

        viewModel.countDownData.observe(this) {
            // Any non-zero value is only displayed; 0 is the timeout signal, which the view model
            // posts once per run, so the dialog closes once.
            if (it != 0) {
                view?.findViewById<TextView>(R.id.tvCountDownTime)?.text = "$it"
            } else {
                Logger2.infoSelf(viewModel, "count down to 0,close the dialog automatically!")
                MainEventReporter.reportClose(MainEventReporter.CloseType.TIMEOUT)
                closeDialog()
            }
        }
        viewModel.loadRecommendList()
        val voiceData = mainViewModel?.voiceInfoLiveData
        // On each voice change the playing voice is looked up in the current items, and the index,
        // or -1 when absent, goes to updateItem unchanged; e.g. a match in the third item gives 2.
        voiceData?.observe(this) {
            val id = it.voiceId
            val currentRecommendList = mAdapter.data
            viewModel.indexOfVoiceId(id, currentRecommendList).let {
                mAdapter.updateItem(it)
            }
        }
    }

    override fun initView() {
        performInAnimation()
        initList()
        initListener()
        // ON_STOP of the process lifecycle fires when the whole app goes to the background, not
        // when this dialog closes.
        val lifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle
        // The voice id is captured now; if nothing is playing yet it is null and the observer
        // falls back to the cached default voice.
        lifecycle.addObserver(BackOrFrontObserver(mainViewModel?.mCurrentPlayingItem?.voiceInfo?.voiceId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainEventReporter.reportNewUserRecommendView()
        // Written once per fragment creation, together with the view report above.
        putMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", true)
    }

    /**
     * 绑定的tag名称
     */
    private val tagName = getMmkvValue(
        "MMKVKEY_RECOMMEND_TAG_NAME", "推荐"
    )

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter?.data?.get(position) as RecommandItem
        mAdapter.updateItem(position)
        Logger2.infoSelf(this@RecommendDialogFragment, "item click and reset the countdown timer")
        viewModel.resetCountDown()
        // tagName was read at construction with the same MMKV key and default that
        // loadRecommendList uses, so the switched tag matches the listed items; the clicked
        // position is passed along.
        mainViewModel?.switchTag(tagName, position)
        MainEventReporter.reportPlay(item.voiceInfo.voiceId)
    }

    override fun onDestroyView() {
        mAdapter.refreshData()
        super.onDestroyView()
    }

    override fun showBackgroundCover(): Boolean {
        return true
    }

    private val animOutDuration = ViewLayoutProvider.getExitAnimation()

    /**
     * Outside full-screen channels the width is 950 dp in pixels plus the channel offset; e.g. at
     * density 1.5 with offset 0 that is 1425 px.
     */
    override fun attrWidth(): Int {
        return if (ChannelManager.isFullScreenChannel()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            AutoSizeUtils.dp2px(
                this@RecommendDialogFragment.context,
                950f
            ) + ChannelManager.getChannelConfig().dialogWidthOffset()
        }
    }

    override fun animMode(): Int {
        return DEFAULT
    }

    /**
     * Full-screen dialogs are centered; other channels keep the base class gravity.
     */
    override fun attrGravity(): Int {
        return if (ChannelManager.isFullScreenChannel()) {
            Gravity.CENTER
        } else {
            super.attrGravity()
        }
    }
}
