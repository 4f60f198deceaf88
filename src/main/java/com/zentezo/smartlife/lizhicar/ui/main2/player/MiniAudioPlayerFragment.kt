/*
 * Shows a compact audio player bar: play/pause, next, playlist, favourite, cover and title, plus
 * two seek bars that swap places. Observers on the shared MainViewModel2 push play status,
 * progress, current item and favourite state into the views. Touching the resting bar's overlay
 * reveals a draggable bar. A delayed runnable on one lazily created handler hides it again three
 * seconds after the last touch or drag. While the user drags, the isSeeking flag stops incoming
 * progress updates from overwriting the thumb, and releasing the bar seeks the model and restores
 * the resting bar straight away.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.player

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.startRotation
import com.zentezo.smartlife.lizhicar.ext.stopRotation
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.ui.login.checkLogin
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.main2.PlayListDialog
import com.zentezo.smartlife.lizhicar.ui.main2.PlayingDialog
import com.zentezo.smartlife.lizhicar.utils.AnimationHelper
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lzbk.car.R as CarR
import com.zentezo.smartlife.sdk.voice.VoiceController
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import me.jessyan.autosize.utils.AutoSizeUtils

@SensorsDataIgnoreTrackAppViewScreen
class MiniAudioPlayerFragment : BaseVMFragment<MiniAudioPlayerVM>() {


    /**
     * Read once from the application when the fragment is built. If it is null, no observers are
     * registered and the favourite and seek actions do nothing.
     */
    private var mainViewModel2: MainViewModel2? = MainApplication.mainViewModel

    /**
     * Built on first use so that every schedule and cancel call goes through the same handler,
     * which lets removeCallbacks find the runnable posted earlier.
     */
    private val handlerLazy: Lazy<LifecycleHandler> = lazy { LifecycleHandler(this) }

    fun getMHandler() = handlerLazy.value

    /**
     * True from the first user-driven progress change until the touch is released; the progress
     * observer skips updates while it is set.
     */
    private var isSeeking = false

    override fun getLayoutResId() = CarR.layout.fragment_mini_audio_player

    override fun initData() {
        observeViewModel()
        initExtra()
    }

    private fun initExtra() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        Logger2.debugSelf(this, "initView,savedInstanceState null? :${savedInstanceState == null}")
        applyEndPadding()
        // Playback control goes through VoiceController with the host activity rather than through
        // the view model.
        view?.findViewById<View>(R.id.miniBtnPlay)?.setClickListener {
            VoiceController.playPause(requireActivity())
        }
        view?.findViewById<View>(R.id.mainBtnNext)?.setClickListener {
            VoiceController.next(requireActivity())
        }
        view?.findViewById<View>(R.id.mainBtnPlayerList)?.setClickListener {
            PlayListDialog.newInstance(mainViewModel2!!).show(childFragmentManager, "PlayListDialog")
        }
        // Any PlayingDialog already shown under that tag is dismissed first, so tapping the cover
        // replaces it instead of stacking a second copy; tapping the title does not do this check.
        view?.findViewById<View>(R.id.ivMiniCover)?.setClickListener {
            val oldFragment =
                requireActivity().supportFragmentManager.findFragmentByTag("PlayingDialog") as PlayingDialog?
            if (oldFragment != null) {
                Logger2.infoSelf(this, "oldFragment not null")
                oldFragment.dismissAllowingStateLoss()
            }
            PlayingDialog.showDialog(requireActivity().supportFragmentManager)
        }
        view?.findViewById<View>(R.id.tvMimiTitle)?.setClickListener {
            PlayingDialog.showDialog(requireActivity().supportFragmentManager)
        }
        view?.findViewById<View>(R.id.mainBtnCollection)?.setClickListener {
            checkLogin {
                mainViewModel2?.mark()
            }
        }
        // The overlay on the resting bar takes the touch instead of the bar. A press swaps in the
        // draggable bar and starts the three-second timer to swap back.
        view?.findViewById<View>(R.id.seekBarNormalShader)?.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                animateSeekBar(false)
                scheduleShowSeekBar()
            }
            // Returning true consumes every event, moves and releases included, so the resting bar
            // under the overlay never receives a drag.
            true
        }
        view?.findViewById<AppCompatSeekBar>(R.id.seekBar)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags count here; progress set from code (the observer or
                    // onStopTrackingTouch) must not start a seek or reset the hide timer.
                    if (fromUser) {
                        Logger2.debugSelf(this, "progress:$progress")
                        isSeeking = true
                        val sumDuration = mainViewModel2?.getTotalDuration() ?: 0
                        // Progress is treated as a percentage of the total length, multiplied
                        // before dividing: progress 25 with a total of 200000 ms gives 5000000 /
                        // 100 = 50000 ms.
                        val startDuration = TimeUtils.formatMillisAsTime(progress * sumDuration / 100)
                        val endDuration = TimeUtils.formatMillisAsTime(sumDuration)
                        setDuration(startDuration, endDuration)
                        // Each drag step pushes the hide timer back, so the draggable bar stays up
                        // until three seconds after the last movement.
                        scheduleShowSeekBar()
                        startTitleAnimation()
                    }
                }

                @SensorsDataInstrumented
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    Logger2.debugSelf(
                        this,
                        "onStopTrackingTouch，更新播放进度：${seekBar.progress}"
                    )
                    // Without a network the seek is not sent, but the draggable bar keeps the
                    // dropped position until the next progress update.
                    if (mainViewModel2?.checkNetworkAvailable() == true) {
                        mainViewModel2?.seekTo(seekBar.progress)
                    }
                    // Cleared after the seek request so that later progress updates from the model
                    // move both bars again.
                    isSeeking = false
                    stopTitleAnimation()
                    // Copies the dropped position to the resting bar so it matches when it is
                    // shown again by the runnable posted in stopTitleAnimation.
                    view?.findViewById<AppCompatSeekBar>(R.id.seekBarNormal)
                        ?.setProgress(seekBar.progress)
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
                }

            })
    }

    /**
     * Keeps the start, top and bottom padding and replaces only the end padding with the channel's
     * configured value, converted from dp to pixels.
     */
    private fun applyEndPadding() {
        view?.let { view ->
            val paddingStart = ViewCompat.getPaddingStart(view)
            view.setPaddingRelative(
                paddingStart, view.paddingTop,
                AutoSizeUtils.dp2px(
                    view.context,
                    ChannelManager.getChannelConfig().getLayoutConfig().getMiniPlayerPaddingEnd()
                ),
                view.paddingBottom
            )
        }
    }

    /**
     * Writes the same pair of times to both the resting and the draggable labels, so whichever bar
     * is showing displays current values.
     */
    private fun setDuration(
        startDuration: String,
        endDuration: String
    ) {
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStartNormal)?.text =
            startDuration
        view?.findViewById<AppCompatTextView>(R.id.tvDurationEndNormal)?.text =
            endDuration
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.text =
            startDuration
        view?.findViewById<AppCompatTextView>(R.id.tvDurationEnd)?.text =
            endDuration
    }

    /**
     * Guards startTitleAnimation so that the many progress callbacks during one drag start the
     * scale animation only once.
     */
    private var titleAnimating: Boolean = false

    /**
     * show=true brings the resting bar back and animates the draggable group out; show=false makes
     * the draggable group visible and animates it in. The resting or draggable group that is
     * leaving is hidden only when the animation ends, in SeekBarAnimationListener.
     */
    private fun animateSeekBar(show: Boolean) {
        if (show) {
            view?.findViewById<View>(R.id.clSeekBarNormalParent)?.makeVisible()
            view?.findViewById<View>(R.id.clSeekBar)?.animation =
                AnimationHelper.instance.createTranslateFadeSet(
                    0F, 1F,
                    1F, 0F
                )
        } else {
            view?.findViewById<View>(R.id.clSeekBar)?.makeVisible()
            view?.findViewById<View>(R.id.clSeekBar)?.animation =
                AnimationHelper.instance.createTranslateFadeSet(
                    1F, 0F,
                    0F, 1F
                )
        }
        // The listener is attached after the animation is assigned in either branch, so it always
        // receives the animation that was just started.
        view?.findViewById<View>(R.id.clSeekBar)?.animation?.setAnimationListener(
            SeekBarAnimationListener(show, this@MiniAudioPlayerFragment)
        )
        view?.findViewById<View>(R.id.clSeekBar)?.animation?.start()
    }

    private fun startTitleAnimation() {
        if (titleAnimating) return
        titleAnimating = true
        // The pivot at the top-left corner makes the scale grow from the label's start instead of
        // its centre.
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.pivotX = 0F
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.pivotY = 0F
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.animation =
            AnimationHelper.instance.createScaleAnimation()
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.animation?.start()
    }

    /**
     * Besides stopping the label animation, this drops any pending delayed hide and posts it at
     * once, so the draggable bar goes away right after release instead of waiting three seconds.
     */
    private fun stopTitleAnimation() {
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.animation?.cancel()
        view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.animation?.reset()
        getMHandler().removeCallbacks(showSeekBarRunnable)
        getMHandler().post(showSeekBarRunnable)
        titleAnimating = false
    }

    /**
     * Shared by scheduleShowSeekBar and stopTitleAnimation; both remove it before posting, so at
     * most one copy is queued at a time.
     */
    private val showSeekBarRunnable = Runnable {
        animateSeekBar(true)
    }

    /**
     * Nested rather than inner and holds the fragment explicitly. On end it hides whichever group
     * the finished animation moved out of view.
     */
    private class SeekBarAnimationListener(
        private val show: Boolean,
        private val fragment: MiniAudioPlayerFragment
    ) :
        Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (show) {
                fragment.view?.findViewById<View>(R.id.clSeekBar)?.makeGone()
            } else {
                fragment.view?.findViewById<View>(R.id.clSeekBarNormalParent)?.makeGone()
            }
        }

        override fun onAnimationStart(animation: Animation?) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.debugSelf(this, "onDestroy")
    }

    /**
     * 更新收藏状态
     */
    private fun updateMark(mark: Boolean) {
        Logger2.infoSelf(this, "updateMark:$mark")
        val textRes = if (mark) {
            CarR.string.icon_font_already_mark
        } else CarR.string.icon_font_mark
        view?.findViewById<IconFontTextView>(R.id.mainBtnCollection)?.setText(
            resources.getText(
                textRes
            )
        )
        val markButton = view?.findViewById<IconFontTextView>(R.id.mainBtnCollection)
        if (markButton != null) {
            //显示状态是操心按钮的状态取反
            val color = if (mark) {
                markButton.contentDescription = "取消收藏"
                ContextCompat.getColor(requireContext(), CarR.color.color_ffff553f)
            } else {
                markButton.contentDescription = "收藏"
                ContextCompat.getColor(requireContext(), CarR.color.main_mini_player_other_button)
            }
            markButton.setTextColor(color)
        }
        val mediaSessionManager =
            MediaSessionManager.instance
        mediaSessionManager.setCollectionState2(if (mark) 1L else 0L)
    }

    /**
     * Restarts the countdown: each call cancels the pending hide and posts a new one 3000 ms
     * later.
     */
    private fun scheduleShowSeekBar() {
        getMHandler().removeCallbacks(showSeekBarRunnable)
        getMHandler().postDelayed(showSeekBarRunnable, 3000L)
    }

    private fun observeViewModel() {
        mainViewModel2?.let {
            // Statuses 0, 1, 2 and 6 show the play icon and stop the cover rotation. Statuses 3
            // and 5 show the loading indicator in place of the button. Status 4 shows the pause
            // icon and starts the rotation. Any other value changes nothing and is only logged.
            it.playStatusChangeResult.observe(this) { playResult ->
                // statuses that show the play icon
                val notPlaying = playResult == 2
                        || playResult == 6
                        || playResult == 1
                        || playResult == 0
                if (notPlaying) {
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)
                        ?.text = resources.getString(CarR.string.iconfont_play)
                    view?.findViewById<View>(R.id.miniBtnPlay)?.makeVisible()
                    view?.findViewById<View>(R.id.miniBtnPlayLoading)?.makeGone()
                    // Cover rotation is applied only on channels that enable it; on other channels
                    // the cover stays still in every state.
                    if (ChannelManager.isRotateCoverChannel()) {
                        view?.findViewById<View>(R.id.ivMiniCover)?.stopRotation()
                    }
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)?.contentDescription = "播放"
                } else if (playResult == 5
                    || playResult == 3
                ) {
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)
                        ?.text = resources.getString(CarR.string.iconfont_pause)
                    view?.findViewById<View>(R.id.miniBtnPlayLoading)?.makeVisible()
                    // Made invisible rather than gone, so the button keeps its space while the
                    // loading indicator is shown in its place.
                    view?.findViewById<View>(R.id.miniBtnPlay)?.makeInvisible()
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)?.contentDescription = "暂停"
                } else if (playResult == 4
                ) {
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)
                        ?.text = resources.getString(CarR.string.iconfont_pause)
                    view?.findViewById<View>(R.id.miniBtnPlay)?.makeVisible()
                    view?.findViewById<View>(R.id.miniBtnPlayLoading)?.makeGone()
                    if (ChannelManager.isRotateCoverChannel()) {
                        view?.findViewById<View>(R.id.ivMiniCover)?.startRotation()
                    }
                    view?.findViewById<IconFontTextView>(R.id.miniBtnPlay)?.contentDescription = "暂停"
                }
                Logger2.infoSelf(this, "playStatusChangeResult:$playResult")
            }

            it.progressChangeResult
                .observe(this) { info ->
                    if (!isSeeking) {
                        view?.findViewById<AppCompatSeekBar>(R.id.seekBarNormal)
                            ?.setProgress(info.progress)
                        view?.findViewById<AppCompatSeekBar>(R.id.seekBar)
                            ?.setProgress(info.progress)
                        setDuration(info.startDuration, info.endDuration)
                    }
                }
            // A new voice replaces the cover and title and picks a fresh background from this
            // fragment's own view model on every emission.
            it.voiceInfoLiveData.observe(this) {
                Logger2.infoSelf(this, "mCurrentPlayingVoiceUpdate:name=${it.name},voiceId=${it.voiceId}")
                ImageLoader.loadImage(
                    requireActivity(),
                    requireView().findViewById(R.id.ivMiniCover)!!,
                    it.coverFile
                )
                view?.findViewById<AppCompatTextView>(R.id.tvMimiTitle)?.text = it.name
                view?.findViewById<ImageView>(R.id.ivRandomBg)?.setImageResource(this@MiniAudioPlayerFragment.viewModel.nextBackgroundRes())
            }
            it.recommandItemLiveData.observe(this) {
                Logger2.infoSelf(this, "mCurrentPlayingRecommandUpdate:name=${it.name},voiceId=${it.voiceInfo.voiceId}")
                // Recommended items load a cover only when one is given, leaving the previous
                // image in place otherwise, and show the subtitle rather than the name as the
                // title.
                if (it.voiceInfo.coverFile.isNotEmpty()) {
                    ImageLoader.loadImage(
                        requireActivity(),
                        requireView().findViewById(R.id.ivMiniCover)!!,
                        it.voiceInfo.coverFile
                    )
                }
                view?.findViewById<AppCompatTextView>(R.id.tvMimiTitle)?.text = it.subTitle
            }
            // Every favourite change from the model goes through updateMark, which also keeps the
            // media session in step.
            it.collectLiveData.observe(this) {
                Logger2.infoSelf(this, "mCurrentMarkUpdate:$it")
                updateMark(it)
            }
        }
    }
}
