/*
 * Shows the currently playing program as a full-width dialog: title, anchor, cover, progress bar,
 * play state, speed, a comment banner and collect/subscribe buttons. Data comes from the shared
 * MainViewModel2 through LiveData observers registered in initDataListener, while user actions go
 * out through VoiceController and view model calls. onViewCreated wires everything in a fixed
 * order: loading state first, then click handlers, then data observers, then event bus listeners.
 * Two fields carry state between callbacks: isSeeking stops playback progress from overwriting the
 * bar while the user drags it, and coverFile stops the same cover from being loaded twice.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.dokit.DokitHarmonyVoiceControlDialog
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.reporter.MainEventReporter
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.main2.comment.CommentBannerAdapter
import com.zentezo.smartlife.lizhicar.ui.main2.comment.CommentDialog
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastDialog
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lizhicar.view.MiniLoadingView
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lzbk.car.R
import com.zentezo.smartlife.sdk.voice.VoiceController
import com.makeramen.roundedimageview.RoundedImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.youth.banner.Banner

/**
 * 电台内容页，也就是播放中界面
 */
@SensorsDataFragmentTitle(title = "播放页")
class PlayingDialog: BaseAnimDialogFragment() {


    /**
     * Assigned by newInstance before the dialog is shown. If the fragment is created some other
     * way, onViewCreated fills it from MainApplication instead.
     */
    private lateinit var viewModel: MainViewModel2

    /**
     * True from the first user-driven progress change until onStopTrackingTouch. While it is true,
     * the progressChangeResult observer leaves the seek bar and time labels alone, so the drag
     * position is not overwritten.
     */
    private var isSeeking = false

    /**
     * The last cover string passed to the image loader. updateCover compares against it to skip
     * repeated loads of the same cover.
     */
    private var coverFile: String = ""

    companion object {
        /**
         * Used both to look up an existing instance and as the tag for show, so showDialog can
         * find the dialog it showed last time.
         */
        private val TAG = "PlayingDialog"
        fun newInstance(): PlayingDialog {
            val dialog = PlayingDialog()
            // The !! throws a NullPointerException if the application-level view model has not
            // been created yet.
            dialog.viewModel = MainApplication.mainViewModel!!
            Logger2.infoSelf(this, "PlayingDialog newInstance")
            return dialog
        }

        fun showDialog(fragmentManager: FragmentManager) {
            // Any instance still registered under TAG is dismissed first, and then a fresh
            // instance is shown. This avoids stacking two playing dialogs on top of each other.
            val fragment = fragmentManager.findFragmentByTag(TAG) as PlayingDialog?
            if (fragment != null) {
                Logger2.infoSelf(this, "old PlayingDialog != null,dismiss it")
                fragment.dismissAllowingStateLoss()
            }
            newInstance().show(fragmentManager, TAG)
        }
    }


    override fun attrWidth(): Int {
        return FrameLayout.LayoutParams.MATCH_PARENT
    }

    override fun animMode(): Int {
        return DEFAULT
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_playing, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one, so the page properties are registered
        // again each time the dialog comes back to the foreground.
        SensorManager.registerPageDynamicProperties("audio", "audio")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the framework recreates the fragment, newInstance is not called and the lateinit
        // field is unset. The global view model is used instead. If that is also null, the dialog
        // dismisses itself and returns before any view is bound.
        if (!::viewModel.isInitialized) {
            val mainViewModel = MainApplication.mainViewModel
            if (mainViewModel == null) {
                dismissAllowingStateLoss()
                return
            }
            viewModel = mainViewModel
        }
        // initView shows the loading state before the observers are attached. LiveData can deliver
        // a held value at once, and the voiceInfoLiveData observer then calls hideLoading.
        initView()
        initClickListener()
        initDataListener()
        observeEvents()
    }


    private fun initView() {
        showLoading()
        // The saved speed is read as a string from MMKV, defaulting to "1", and parsed with
        // toFloat. A stored value that is not numeric throws a NumberFormatException here.
        // Example: "1.5" becomes 1.5f, which selects the 1.5x icon.
        val playSpeed = getMmkvValue("play_speed", "1").toFloat()
        setSpeedText(playSpeed)
    }

    private fun initClickListener() {
        //测试voice
        view?.findViewById<View>(R.id.btnVoiceTest)?.apply {
            // Made visible only in debug builds. Otherwise the button keeps whatever visibility
            // the layout gives it, but its click handler is attached either way.
            if (Constants.isDebug) {
                makeVisible()
            }
            setOnClickListener {
                DokitHarmonyVoiceControlDialog().show(childFragmentManager, "DokitHarmonyVoiceControlDialog")
            }
        }
        requireView().findViewById<View>(R.id.btnPlayList)!!.setClickListener {
            val playListDialog = PlayListDialog.newInstance(viewModel)
            playListDialog.show(childFragmentManager, "PlayListDialog")
        }

        requireView().findViewById<View>(R.id.btnPlay)!!.setClickListener {
            // Play/pause goes through checkNetworkAvailable. Previous and next below skip that
            // check and report the click before sending the command.
            checkNetworkAvailable {
                VoiceController.playPause(context!!)
            }
        }
        view?.findViewById<ImageView>(R.id.btnPlayPre)?.let {
            it.setClickListener {
                trackPlayClick("上一首","上一首")
                VoiceController.previous(context!!)
            }
        }
        view?.findViewById<ImageView>(R.id.btnPlayNext)?.let {
            it.setClickListener {
                trackPlayClick("下一首","下一首")
                VoiceController.next(context!!)
            }
        }

        requireView().findViewById<View>(R.id.btnPlayRewind)!!.setClickListener {
            checkNetworkAvailable {
                // Passes 15 to rewind here and 30 to fastForward below. Both commands are also
                // gated by the network check.
                VoiceController.rewind(context!!, 15)
            }
        }
        requireView().findViewById<View>(R.id.btnPlayForward)!!.setClickListener {
            checkNetworkAvailable {
                VoiceController.fastForward(context!!, 30)
            }
        }

        // When speed is disabled, the button is hidden with makeInvisible rather than makeGone.
        // Its click handler is still attached below.
        if (ChannelManager.isSpeedEnabled()) {
            requireView().findViewById<View>(R.id.btnSpeed)!!.makeVisible()
        }else{
            requireView().findViewById<View>(R.id.btnSpeed)!!.makeInvisible()
        }
        requireView().findViewById<View>(R.id.btnSpeed)!!.setClickListener {
            val speedDialog = SpeedDialog()
            // The chosen speed goes to the view model and the icon is updated at the same time, so
            // the label matches without waiting for any observer.
            speedDialog.setCallback { speed ->
                viewModel.setSpeed(speed)
                setSpeedText(speed)
            }
            speedDialog.show(childFragmentManager, "SpeedDialog")
        }

        requireView().findViewById<View>(R.id.btnCollect)!!.setClickListener {
            // Collect here and subscribe below only run their view model call inside checkLogin.
            checkLogin {
                viewModel.mark()
            }
        }
        requireView().findViewById<View>(R.id.btnUnSubscribe)!!.setClickListener {
            checkLogin {
                viewModel.subscribeAnchor()
            }
        }
        // One listener is shared by the podcast entry row and the avatar. It reads the current
        // item and voice id before dismiss(), and then opens PodCastDialog on the parent fragment
        // manager, since this dialog's child manager goes away with it. The event posts
        // [podcastId, voiceId] before the new dialog is shown. A null podcastId shows a "still
        // loading, retry" message instead.
        val enterPodcastlistener = fun (it: View?) {
            checkNetworkAvailable {
                val voiceInfo2 = viewModel.mCurrentPlayingItem
                val podcastId = voiceInfo2?.podcastId
                val voiceId = viewModel.mCurrentPlayingVoiceId
                dismiss()
                Logger2.infoSelf(this, "podcastId=$podcastId,voiceId=$voiceId")
                if (podcastId != null){
                    LiveEventBus.get().with("EVENT_KEY_UPDATE_PODCAST_DIALOG_INFO").postValue(
                        arrayOf(podcastId, voiceId))
                    PodCastDialog.newInstance(viewModel, podcastId, voiceId)
                        .show(requireFragmentManager(), "PodCastDialog")
                }else{
                    showIfNotNull("数据加载中，请稍后重试")
                }
            }
        }
        requireView().findViewById<View>(R.id.layoutPodcastEntry)!!.setClickListener(enterPodcastlistener)
        view?.findViewById<View>(R.id.ivAvatar)?.let {
            it.setClickListener(enterPodcastlistener)
        }

        requireView().findViewById<View>(R.id.commentLayout)!!.setClickListener {
            openCommentPage()
        }

        // Double-tap detection on the cover. The first ACTION_DOWN stores its time, sets count to
        // 1 and returns false. The next ACTION_DOWN always resets count and consumes the event,
        // and it marks only if the gap is under 250 ms. Example: taps at 1000 ms and 1200 ms give
        // 200 < 250, so the program is marked. Taps at 1000 ms and 1400 ms give nothing, and a
        // third tap starts a new pair.
        requireView().findViewById<RoundedImageView>(R.id.ivAnchorCover)!!.setOnTouchListener(object: View.OnTouchListener {
            private var count: Int = 0
            private var firClick: Long = 0

            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (count >= 1) {
                        // nanoTime divided by 1,000,000 gives a monotonic millisecond value, so
                        // changes to the wall clock do not affect the 250 ms window.
                        val secClick = System.nanoTime() / 1000000
                        if (secClick - firClick < 250) {
                            // 双击
                            checkLogin {
                                viewModel.mark()
                            }
                        }
                        count = 0
                        return true
                    } else {
                        firClick = System.nanoTime() / 1000000
                        count++
                    }
                }
                return false
            }
        })

        //进度条点击
        val seekBarView = requireView().findViewById<SeekBar>(R.id.seekBar)!!
        // The highlighted progress drawable takes the current drawable's bounds at setup time, so
        // swapping it in during a drag does not change the bar's size.
        val tmpDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.seek_bar_progress_style_select)
        tmpDrawable?.bounds = seekBarView.progressDrawable.bounds
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar)!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags update the start label; the seek itself waits for
                // onStopTrackingTouch. Progress is treated as a percentage of the duration.
                // Example: progress 25 with duration 200 gives startTime 50, which is then
                // formatted.
                if (fromUser) {
                    Logger2.debugSelf(this, "progress:$progress")
                    isSeeking = true
                    val duration = try {
                        // Any exception while reading or converting the duration falls back to 0,
                        // so the label then shows a start time of 0.
                        viewModel.mCurrentPlayingItem?.voiceInfo?.duration?.toLong() ?: 0L
                    } catch (e: Exception) {
                        0L
                    }
                    var startTime = 0L
                    if (progress != 0){
                        startTime = ((progress * 1.0f / 100) * duration).toLong()
                    }

                    view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.text =
                        TimeUtils.formatSecondsAsTime(startTime.toString())
                }
            }

            // On highlight channels the bar is activated and switched to the highlighted drawable
            // for the length of the drag. onStopTrackingTouch reverses both changes.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBar?.setThumbOffset(0)
                trackPlayClick("进度条","进度条")
                if (ChannelManager.isHighlightChannel()) {
                    seekBar?.setActivated(true)
                    // setProgressDrawableTiled needs API 21, so older devices keep the normal
                    // drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        seekBarView?.setProgressDrawableTiled(tmpDrawable)
                    }
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBar.setThumbOffset(0)
                Logger2.debugSelf(this, "progress onStopTrackingTouch，更新播放进度：" + seekBar.progress)
                // If the player is not ready, the drag is dropped. The next progress event then
                // moves the bar back to the real position, because isSeeking is cleared on the
                // following line.
                if (viewModel.isPlayerReady()) {
                    viewModel.seekTo(seekBar.progress)
                }
                // Clearing isSeeking must happen on every path, otherwise the progress observer
                // would stop updating the bar for good.
                isSeeking = false
                MainEventReporter.reportHomeSlide()
                if (ChannelManager.isHighlightChannel()) {
                    seekBar.setActivated(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Restores the normal progress drawable. context!! throws if the fragment
                        // has already been detached.
                        seekBarView?.setProgressDrawableTiled(ContextCompat.getDrawable(context!!,R.drawable.seek_bar_progress_style))
                    }
                }
            }
        })
    }

    /**
     * 打开评论页面
     */
    private fun openCommentPage() {
        // The comment dialog gets the current voice id, the podcast id and the shared view model.
        // The podcast id may be null when no item is loaded. Both the comment area and banner item
        // clicks lead here.
        checkNetworkAvailable {
            Logger2.infoSelf(this, "banner click")
            trackPlayClick("评论圈")
            val voiceId = viewModel.mCurrentPlayingVoiceId
            val item = viewModel.mCurrentPlayingItem
            val commentDialog =
                CommentDialog(
                    voiceId,
                    item?.podcastId,
                    viewModel
                )
            commentDialog.show(childFragmentManager, "CommentDialog")
        }
    }

    /**
     * Matches exact float values only. Any other speed, for example 1.25f, maps to null and leaves
     * the button text unchanged.
     */
    private fun setSpeedText(speed: Float) {
        when (speed) {
            0.5f -> R.string.iconfont_speed_0_5x
            0.75f -> R.string.iconfont_speed_0_75x
            1.0f -> R.string.iconfont_speed_1x
            1.5f -> R.string.iconfont_speed_1_5x
            2.0f -> R.string.iconfont_speed_2x
            else -> null
        }?.let {
            view?.findViewById<IconFontTextView>(R.id.btnSpeed)?.setText(it)
        }
    }


    /**
     * Works on a copy of the list, so the caller's list is never changed. An empty list gets one
     * placeholder comment so the banner is never blank. The logo and count depend only on total,
     * not on the list. Example: total 150 shows "99+", total 7 shows "7", and total 0 hides the
     * count and shows the full logo.
     */
    private fun updateComments(it: List<Comment>, total:Int) {

        // 创建副本来修改和使用
        val localCommentList = mutableListOf<Comment>()
        localCommentList.addAll(it)
        if (it.isEmpty()){
            localCommentList.add(Comment(
                content = "此节目暂无评论，敬请期待！",
            ))
        }
        if (total < 1){
            requireView().findViewById<IconFontTextView>(R.id.tvCommentLogo)!!
                .setText(R.string.iconfont_comment_logo_full)
            requireView().findViewById<View>(R.id.tvCommentCount)!!.makeGone()
        }else{
            requireView().findViewById<IconFontTextView>(R.id.tvCommentLogo)!!
                .setText(R.string.iconfont_comment_logo)
            val total1 = if (total > 99) "99+" else "$total"
            requireView().findViewById<View>(R.id.tvCommentCount)!!.makeVisible()
            view?.findViewById<AppCompatTextView>(R.id.tvCommentCount)?.text = total1
        }

        Logger2.infoSelf(this, "updateComment:$localCommentList")
        // A new adapter is built on every update, and the banner click listener is attached to
        // each one. On highlight channels the banner's automatic scrolling is stopped after the
        // new adapter is set.
        commentAdapter = CommentBannerAdapter(localCommentList)
        requireView().findViewById<Banner<Comment, CommentBannerAdapter>>(R.id.bannerComment)!!.setAdapter(commentAdapter)
        commentAdapter?.setOnBannerListener { _, _ ->
            openCommentPage()
        }
        if (ChannelManager.isHighlightChannel()) {
            view?.findViewById<Banner<Comment, CommentBannerAdapter>>(R.id.bannerComment)?.stop()
        }
    }

    /**
     * Holds the adapter from the most recent updateComments call.
     */
    private var commentAdapter: CommentBannerAdapter? = null

    /**
     * A followed anchor hides the subscribe button; an unfollowed one shows it.
     */
    private fun updateSubscribe(follow: Boolean) {
        view?.findViewById<View>(R.id.btnUnSubscribe)?.let {
            if (follow) {
                it.makeGone()
            } else {
                it.makeVisible()
            }
        }
    }

    private fun updateCover(cover: String) {
        // Empty covers are ignored and leave coverFile unchanged. A cover equal to the last one is
        // also skipped, so the image is not reloaded when the same program info arrives again.
        if (cover.isEmpty() || coverFile == cover) {
            Logger2.infoSelf(this, "updateIcon ignore,coverFile.isEmpty =${cover.isEmpty()}")
            return
        }
        coverFile = cover
        val iconView = view?.findViewById<RoundedImageView>(R.id.ivAnchorCover)
        if (iconView != null) {
            ImageLoader.loadImage(iconView.context, requireView().findViewById(R.id.ivAnchorCover)!!, cover)
        }
    }

    /**
     * Updates the collect button's icon, color and accessibility description to match the mark
     * state. It also passes the state to the media session as 1 for marked and 0 for not marked.
     */
    private fun updateMark(mark: Boolean) {
        Logger2.debugSelf(this, "updateMark:$mark")
        if (mark) {
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!.setText(R.string.icon_font_already_follow)
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!
                .setTextColor(ContextCompat.getColor(context!!,R.color.color_ffff553f))
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!.contentDescription = "取消收藏"
        } else {
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!.setText(R.string.icon_font_mark)
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!
                .setTextColor(ContextCompat.getColor(context!!,R.color.white))
            requireView().findViewById<IconFontTextView>(R.id.btnCollect)!!.contentDescription = "收藏"
        }
        MediaSessionManager.instance.setCollectionState2(if (mark) 1L else 0L)
    }

    private fun initDataListener() {
        // Fires for each new program. It refreshes the labels and cover, requests comments for the
        // new voice id, resets the start time to 00:00, loads the podcast avatar at 104 by 104,
        // and finally hides the loading state. All observers here use the fragment itself as
        // lifecycle owner.
        viewModel.voiceInfoLiveData.observe(this) {
            view?.findViewById<AppCompatTextView>(R.id.tvTitle)?.setText(it.name)
            view?.findViewById<AppCompatTextView>(R.id.tvAnchorName)?.setText(it.podcastInfo?.name)
            updateCover(it.coverFile)
            viewModel.getProgramComments(it.voiceId)
            updateSubscribe(it.isFollow)
            updateMark(it.isMark)
            view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.setText("00:00")
            view?.findViewById<AppCompatTextView>(R.id.tvDurationEnd)?.setText(
                TimeUtils.formatSecondsAsTime(
                    it.duration
                )
            )
            val cover = it.podcastInfo?.coverFile ?: ""
            view?.findViewById<ImageView>(R.id.ivAvatar)?.let { it1 ->
                ImageLoader.loadImage(
                    context!!,
                    it1,
                    cover,
                    104,
                    104
                )
            }
            hideLoading()
        }
        viewModel.subscribeLiveData.observe(this) {
            updateSubscribe(it)
        }
        viewModel.commentsLiveData.observe(this) {
            // The data is cast to a list without a type check. Anything that is not a List becomes
            // an empty list, which then shows the placeholder comment.
            val comments = it.data as? List<Comment>
            Logger2.debugSelf(this,"viewModel.mComments=${comments?.size}")
            updateComments(it.data as? List<Comment> ?: emptyList(), it.totalNum)
        }
        viewModel.collectLiveData.observe(this) {
            updateMark(it)
        }

        // Each progress event re-enables the play button, even while the user is dragging and the
        // bar itself is not updated.
        viewModel.progressChangeResult.observe(this) {
            // 播放进度
            if (isSeeking.not()) {
                view?.findViewById<AppCompatSeekBar>(R.id.seekBar)?.progress = it.progress
                view?.findViewById<AppCompatTextView>(R.id.tvDurationStart)?.text = it.startDuration
                view?.findViewById<AppCompatTextView>(R.id.tvDurationEnd)?.text = it.endDuration
            }
            view?.findViewById<ImageView>(R.id.btnPlay)?.isEnabled = true
        }

        viewModel.playStatusChangeResult.observe(this) {
            // Status codes are grouped by their effect on the UI. 1, 2 and 6 show the play icon
            // with the button. 3 and 5 show the loading spinner and hide the button. 0 resets the
            // bar to 0 without changing the icon. 4 shows the pause icon. Any other code is only
            // logged.
            val isPlaying = it == 2 || it == 6
                    || it == 1
            if (isPlaying) {
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)
                    ?.setText(resources.getString(R.string.icon_font_comment_play))
                view?.findViewById<ImageView>(R.id.btnPlay)?.makeVisible()
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)?.makeVisible()
                view?.findViewById<MiniLoadingView>(R.id.mainBtnPlayLoading)?.makeGone()
                view?.findViewById<RoundedImageView>(R.id.mainBtnPlayLoadingBg)?.makeGone()
                view?.findViewById<ImageView>(R.id.btnPlay)?.contentDescription = "播放"
            } else if (it == 5 || it == 3) {
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)
                    ?.setText(resources.getString(R.string.icon_font_comment_pause))
                view?.findViewById<MiniLoadingView>(R.id.mainBtnPlayLoading)?.makeVisible()
                view?.findViewById<RoundedImageView>(R.id.mainBtnPlayLoadingBg)?.makeVisible()
                view?.findViewById<ImageView>(R.id.btnPlay)?.makeInvisible()
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)?.makeInvisible()
                view?.findViewById<ImageView>(R.id.btnPlay)?.contentDescription = "暂停"
            } else if (it == 0) {
                view?.findViewById<AppCompatSeekBar>(R.id.seekBar)?.progress = 0
                view?.findViewById<ImageView>(R.id.btnPlay)?.makeVisible()
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)?.makeVisible()
                view?.findViewById<MiniLoadingView>(R.id.mainBtnPlayLoading)?.makeGone()
                view?.findViewById<RoundedImageView>(R.id.mainBtnPlayLoadingBg)?.makeGone()
            } else if (it == 4) {
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)
                    ?.setText(resources.getString(R.string.icon_font_comment_pause))
                view?.findViewById<ImageView>(R.id.btnPlay)?.makeVisible()
                view?.findViewById<IconFontTextView>(R.id.tvPlayIcon)?.makeVisible()
                view?.findViewById<MiniLoadingView>(R.id.mainBtnPlayLoading)?.makeGone()
                view?.findViewById<RoundedImageView>(R.id.mainBtnPlayLoadingBg)?.makeGone()
                view?.findViewById<ImageView>(R.id.btnPlay)?.contentDescription = "暂停"
            }
            Logger2.infoSelf(this, "playStatusChangeResult:$it")
        }
    }

    private fun observeEvents() {
        // A successful comment post reloads the comments through the no-argument
        // getProgramComments. The second event lets other screens close this dialog.
        LiveEventBus.get().with("EVENT_KEY_COMMENT_SUCCESS", String::class.java).observe2(this) {
            viewModel.getProgramComments()
        }
        LiveEventBus.get().with("EVENT_CLOSE_PLAYING_DIALOG", String::class.java).observe2(this) {
            dismiss()
        }
    }

    /**
     * The button name defaults to the click id. The radio and program ids fall back to empty
     * strings when nothing is playing. The source is always "首页".
     */
    private fun trackPlayClick(clickId:String,clickName: String = clickId) {
        VoiceLiveReporter.reportVoiceClick(
            elementContent = clickId,
            buttonName = clickName,
            radioId = viewModel.mCurrentPlayingItem?.podcastId ?: "",
            programId = viewModel.mCurrentPlayingVoiceId ?: "",
            source = "首页"
        )
    }
}
