/*
 * Shows a podcast's page as a dialog: a header with name, cover, intro, follower count and
 * live-room status, followed by a paged list of its programs. initView builds the list and header,
 * wires clicks, and registers observers on PodCastViewModel, MainViewModel2 and two event buses.
 * initData asks the view model for podcast info, live status and a page of programs, and those
 * results come back through LiveData into updateSubscribeStatus, updateLiveStatus and updateData.
 * Program pages are stored in RecommendCache under the key held in tag and read back from there,
 * not from the LiveData payload. A static flag allows one shown instance at a time, and an update
 * event can point the open dialog at another podcast in place.
 */
package com.zentezo.smartlife.lizhicar.ui.podcast

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.PodCastLiveStatus
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.dokit.DokitHarmonyVoiceControlDialog
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.manager.DialogTracker
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.main2.FoundRecommendAdapter
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.main2.VoicePlayState
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.ImageLoadRecyclerView
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
import com.zentezo.smartlife.lizhicar.voice.VoiceControlManager
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import kotlinx.android.synthetic.main.dialog_podcast.*

import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * Also the adapter's item click, item-child click and load-more listener. mainViewModel2,
 * podcastId and podcastName are set by newInstance before show.
 */
@SensorsDataFragmentTitle(title = "播客主页")
class PodCastDialog : BaseVMDialogFragment<PodCastViewModel>(), OnItemClickListener,
    OnLoadMoreListener, OnItemChildClickListener {

    /**
     * Shared view model that holds the playing voice, play-status changes and the playing tag used
     * by the list.
     */
    private lateinit var mainViewModel2: MainViewModel2

    private var podcastId: String? = null
    private var podcastName: String? = null

    /**
     * Header views, looked up once in initRecyclerView after the header is inflated; any use
     * before initView throws because they are lateinit.
     */
    private lateinit var btnSubscribe: View
    private lateinit var btnUnSubscribe: View
    private lateinit var btnStatusLayout: View
    private lateinit var liveLayout: View //直播视图
    private lateinit var tvPodCastName: AppCompatTextView
    private lateinit var tvPodcastDescribe: AppCompatTextView
    private lateinit var tvSubscribeCount: AppCompatTextView
    private lateinit var tvProgramCount: AppCompatTextView
    private lateinit var tvLiveTitle: AppCompatTextView
    private lateinit var tvAudienceCount: AppCompatTextView
    private lateinit var tvLiveStatus: AppCompatTextView
    private lateinit var tvLiveStatusSymbol: IconFontTextView
    private lateinit var ivAvatar: ImageView

    /**
     * True once the list has asked for more; it decides whether a false loadMoreResult is reported
     * as a load-more failure. Only onRefreshButtonClick sets it back to false.
     */
    private var isLoadingMore = false
    /**
     * Set when the user toggles follow, so updateSubscribeStatus adjusts the shown count by one
     * instead of reloading totalFollowNum; initData clears it.
     */
    private var isFollowChecked = false
    /**
     * RecommendCache key for this podcast's program list, rebuilt from podcastId in initData.
     */
    private var tag = ""

    /**
     * Created lazily so initRecyclerView and the observers share one instance; it starts empty.
     */
    private val adapter: FoundRecommendAdapter by lazy { FoundRecommendAdapter(mutableListOf()) }

    override fun animMode(): Int {
        return DEFAULT
    }

    override fun attrGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Full-screen channels fill the window; other models use a fixed height minus
     * verticalOffset(), e.g. a 900 model with a side menu width of 100 gets 800.
     */
    override fun attrHeight(): Int {
        return if(ChannelManager.isFullScreenChannel()){
            WindowManager.LayoutParams.MATCH_PARENT
        } else
            if(VehicleConfigs.is720HeightModel())
                720 - verticalOffset()
            else if(VehicleConfigs.is900HeightModel() || VehicleConfigs.is900HeightAltModel())
                900 - verticalOffset()
            else
                ScreenUtils.getScreenSize(context)[1] - verticalOffset()
    }

    override fun attrWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun supportClickPenetrate(): Boolean {
        return !ChannelManager.isFullScreenChannel()
    }

    /**
     * On non-full-screen channels the side menu width is the offset, and attrHeight subtracts it.
     */
    override fun verticalOffset(): Int {
        if(ChannelManager.isFullScreenChannel()) return 0
        return ViewLayoutProvider.getSideMenuWidth()
    }

    override fun initView() {
        // Falls back to the application-wide view model when newInstance did not set one.
        if (!::mainViewModel2.isInitialized) mainViewModel2 = MainApplication.mainViewModel!!
        initRecyclerView()
        initClickListeners()
        initDataListener()
        initEventObserver()
    }

    private fun initEventObserver() {
        // Retargets the open dialog: the payload must hold the podcast id at index 0 and the name
        // at index 1, otherwise the index access throws.
        LiveEventBus.get()
            .with("EVENT_KEY_UPDATE_PODCAST_DIALOG_INFO", Array<String>::class.java)
            .observe2(this) {
                val podcastId = it[0]
                val podcastName = it[1]
                this.podcastId = podcastId
                this.podcastName = podcastName
                // Old programs are cleared and the list scrolls to the start before reloading, so
                // the previous podcast's items are not merged into the new one.
                adapter.data.clear()
                adapter.notifyDataSetChanged()
                view?.findViewById<ImageLoadRecyclerView>(R.id.rvPodCast)?.scrollToPosition(0)
                initData()
            }

        // Voice commands are handled only when this dialog is the top podcast dialog. Both
        // commands go through requestSubscribe, which toggles, so each one first checks the
        // current follow state and only shows a toast if nothing would change.
        VoiceControlManager.sInstance.getVoiceCommands()?.observe(this) {
            when (it.command) {
                COMMAND.SUBSCRIBE -> {
                    if (!DialogTracker.isTopPodCastDialog()) {
                        return@observe
                    }
                    checkLogin {
                        if (viewModel.podcastInfo.value?.isFollow == true) {
                            toast("已订阅")
                        } else {
                            requestSubscribe()
                        }
                    }
                }
                COMMAND.UNSUBSCRIBE -> {
                    if (!DialogTracker.isTopPodCastDialog()) {
                        return@observe
                    }
                    checkLogin {
                        if (viewModel.podcastInfo.value?.isFollow == false) {
                            toast("已取消订阅")
                        } else {
                            requestSubscribe()
                        }
                    }
                }
                else -> {
                }
            }
            // Handled commands are reset to NONE on the shared LiveData, which replays its latest
            // value, so the same command is not run again later.
            if (it.command != COMMAND.NONE) {
                VoiceControlManager.sInstance.getVoiceCommands()?.value = VoiceCommand(COMMAND.NONE)
            }
        }
    }

    private fun initRecyclerView() {
        rvPodCast.apply {
            setLoadImageEnable(true)
            layoutManager = CustomLayoutManager(this@PodCastDialog.context)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Margins come from ViewLayoutProvider on every call. The header at position 0
                    // gets the left margin.
                    val margin =
                        ViewLayoutProvider.getIconMargins(this@PodCastDialog.context)

                    val position = parent.getChildAdapterPosition(view)

                    if (position == 0) {
                        //第一个item
                        outRect.left = margin.left!!
                    }
                    // The right margin is added to every view except the one at headerLayoutCount
                    // + data.size, the position just after the last data row. With 1 header and 10
                    // items that is position 11.
                    if (position - this@PodCastDialog.adapter.headerLayoutCount != this@PodCastDialog.adapter.data.size) {
                        //除最后一个item外
                        outRect.right = margin.right!!
                    }
                }
            })

            adapter = this@PodCastDialog.adapter
        }
        adapter.apply {
            setOnItemClickListener(this@PodCastDialog)
            setOnItemChildClickListener(this@PodCastDialog)
            // Podcast mode and the current playing voice id let the adapter mark which program is
            // playing.
            setPodcastMode(true)
            loadMoreModule.setOnLoadMoreListener(this@PodCastDialog)
            setPlayingVoiceId(mainViewModel2.voiceInfoLiveData.value?.voiceId)
        }

        // The header is added as the first adapter row, so data row i sits at list position i + 1.
        val headView = LayoutInflater.from(context)
            .inflate(R.layout.headview_podcast, rvPodCast, false)
        // The header's width is taken from getPanelHeight and its height fills the list.
        headView.layoutParams.width = ViewLayoutProvider.getPanelHeight(context)
        headView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        adapter.addHeaderView(headView, 0, 0)
        btnSubscribe = headView.findViewById<View>(R.id.btnSubscribe)!!
        btnUnSubscribe = headView.findViewById<View>(R.id.btnUnSubscribe)!!
        btnStatusLayout = headView.findViewById<View>(R.id.btnStatusLayout)!!
        liveLayout = headView.findViewById<View>(R.id.liveLayout)!!
        ivAvatar = headView.findViewById<ImageView>(R.id.ivAvatar)!!
        tvPodCastName = headView.findViewById<AppCompatTextView>(R.id.tvPodCastName)!!
        tvPodcastDescribe = headView.findViewById<AppCompatTextView>(R.id.tvPodcastDescribe)!!
        tvSubscribeCount = headView.findViewById<AppCompatTextView>(R.id.tvSubscribeCount)!!
        tvProgramCount = headView.findViewById<AppCompatTextView>(R.id.tvProgramCount)!!
        tvLiveTitle = headView.findViewById<AppCompatTextView>(R.id.tvLiveTitle)!!
        tvAudienceCount = headView.findViewById<AppCompatTextView>(R.id.tvAudienceCount)!!
        tvLiveStatus = headView.findViewById<AppCompatTextView>(R.id.tvLiveStatus)!!
        tvLiveStatusSymbol = headView.findViewById<IconFontTextView>(R.id.tvLiveStatusSymbol)!!
    }

    private fun requestProgramList() {
        infoSelf("getPodCastProgramList podcastId${podcastId}")
        podcastId?.let {
            // Runs only when a podcast id is set. The result does not come back here: the view
            // model reports through loadMoreResult or refreshResult, which in turn call
            // updateData.
            viewModel.loadNextPage(mainViewModel2, tag, isLoadingMore)
        }
    }

    private fun requestSubscribe() {
        // Toggles follow: the current isFollow is read, with null counted as not followed, and the
        // opposite is sent. isFollowChecked is set first so the resulting podcastInfo update
        // changes the count locally.
        podcastId?.let { podcastId ->
            checkLogin {
                isFollowChecked = true
                val isFollow = viewModel.podcastInfo.value?.isFollow ?: false
                viewModel.subscribeAnchor(podcastId, !isFollow)
                // The report labels follow the state before the toggle, e.g. isFollow true gives
                // the unfollow action.
                val action = if (isFollow) {
                    "播客页中的取消关注"
                } else {
                    "播客页中的关注"
                }
                val followStatus = if (isFollow) {
                    "取消关注"
                } else {
                    "关注"
                }
                VoiceLiveReporter.reportVoiceClick(
                    action,
                    followStatus,
                    podcastName ?: "",
                    podcastId,
                    "播客节目列表"
                )
            }
        }
    }

    override fun initData() {
        showLoading()
        // Can run more than once per dialog, from the update event as well as the base class, so
        // it resets the follow flag and rebuilds tag before any request.
        isFollowChecked = false
        tag = "TAG_PODCAST_VOICE_LIST_" + podcastId
        podcastId?.let {
            viewModel.getPodCastInfo(it)
            viewModel.getPodCastLiveStatus(it)
        }
        requestProgramList()

        // 移除上次的观察者后重新观察直播间在线人数
        VoicePlayState.INSTANCE.liveData.removeObservers(this)

        VoicePlayState.INSTANCE.liveData.observe(this) { response ->
            if (response.channelId != viewModel.liveStatus.value?.channelId) {
                return@observe
            } else {
                if (viewModel.liveStatus.value?.status != 0) {
                    return@observe
                }
            }
            debugSelf("refresh data.userCount: " + response.userCount)
            // 在直播间内时刷新在线人数
            if (LiveRoomFragment.isInRoom()) {
                tvAudienceCount.text = response.userCount.toString() + "人在线"
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_podcast
    }

    /**
     * Shown when no programs came back: with a network connection the empty view appears with its
     * text set, without one the network-error view appears instead.
     */
    private fun updateEmptyView(){
        if(context?.isNetworkConnected() == true){
            //有网络
            netErrorLayout.makeGone()
            emptyLayout.makeVisible()
            emptyLayout.findViewById<TextView>(R.id.tvNoData)?.text = "暂无节目"
        }else{
            //没网络
            netErrorLayout.makeVisible()
            emptyLayout.makeGone()
        }
    }

    /**
     * ignorePlayingVoice is true for load-more results, so appending a page does not scroll the
     * list back to the playing program.
     */
    private fun updateData(ignorePlayingVoice : Boolean = false){
        val newDataList = RecommendCache.getCurrentTagData(tag)
        infoSelf("updateData,size=${newDataList.size},mTag=$tag")
        hideLoading()
        if (!newDataList.isNullOrEmpty()) {
            emptyLayout.makeGone()
            netErrorLayout.makeGone()
            // 过滤掉列表中已有的数据
            val currentData = adapter.data
            val toBeAddData = mutableListOf<RecommandItem>()
            for (recommandItem in newDataList) {
                if (!currentData.contains(recommandItem)) {
                    toBeAddData.add(recommandItem)
                }
            }
            if(toBeAddData.isNotEmpty()) {
                adapter.addData(toBeAddData)
                debugSelf("addData size = ${toBeAddData.size}")
            }
            if(!ignorePlayingVoice){
                val indexOfVoice = RecommendCache.indexOfVoice(mainViewModel2.getCurrentPlayingVoiceId(), newDataList)
                // Adds one to step past the header row. Any result at or beyond the list size
                // scrolls to 0; e.g. with 10 items, index 3 scrolls to 4 and index 9 scrolls to 0.
                val index = indexOfVoice + 1
                rvPodCast?.scrollToPosition(if(index>=newDataList.size) 0 else index)
            }
            // The program count comes from the first item's totalNum, which is why this runs only
            // on a non-empty list.
            tvProgramCount.text = newDataList[0].totalNum.toString()
            // The cache decides whether another page exists; loadMoreEnd stops further onLoadMore
            // calls, while loadMoreComplete allows them.
            if (RecommendCache.isCurrentTagNoMorePage(tag)) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        } else {
            adapter.loadMoreModule.loadMoreEnd()
            updateEmptyView()
        }
    }

    /**
     * A null status hides the live block and shows the intro. Status 1 shows a reservation prompt,
     * 2 a reserved state, and any other value the listening state with an audience count.
     */
    private fun updateLiveStatus(liveStatus: PodCastLiveStatus?) {
        if (liveStatus == null) {
            liveLayout.makeGone()
            tvPodcastDescribe.makeVisible()
            btnStatusLayout.makeGone()
            btnStatusLayout.contentDescription = ""
            return
        }

        tvLiveTitle.text = liveStatus.title
        if (liveStatus.status == 1) {
            tvLiveStatusSymbol.setText(R.string.icon_font_reservation)
            tvLiveStatus.text = "预约"
            // Full-screen channels get no background or button tint; the title is padded 24dp from
            // the top instead.
            if(ChannelManager.isFullScreenChannel()){
                //此模式下不设置背景
                tvLiveTitle.setPadding(0, AutoSizeUtils.dp2px(context, 24f), 0, 0)
            }else{
                liveLayout.setBackgroundResource(R.mipmap.podcast_live_preview_bg)
                // SRC mode draws the tint color in place of the button background's pixels. The
                // listening branch clears it again.
                btnStatusLayout.background.setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_ff9645),
                    PorterDuff.Mode.SRC
                )
            }
            // The audience line shows the start time followed by a range built from start and end.
            tvAudienceCount.text = TimeUtils.formatPublishTime(liveStatus.startTime) + " - " +
                    TimeUtils.formatSmartTime(liveStatus.startTime, liveStatus.endTime)
            btnStatusLayout.contentDescription = "预约"
        } else if (liveStatus.status == 2) {
            tvLiveStatusSymbol.setText(R.string.icon_font_reservation)
            tvLiveStatus.text = "已预约"
            if(ChannelManager.isFullScreenChannel()){
                tvLiveTitle.setPadding(0, AutoSizeUtils.dp2px(context, 24f), 0, 0)
            }else{
                liveLayout.setBackgroundResource(R.mipmap.podcast_live_preview_bg)
                btnStatusLayout.background.setColorFilter(
                    ContextCompat.getColor(context!!, R.color.color_ff9645),
                    PorterDuff.Mode.SRC
                )
            }
            tvAudienceCount.text = TimeUtils.formatPublishTime(liveStatus.startTime) + " - " +
                    TimeUtils.formatSmartTime(liveStatus.startTime, liveStatus.endTime)
            btnStatusLayout.contentDescription = ""
        } else {
            tvLiveStatusSymbol.setText(R.string.iconfont_headset)
            tvLiveStatus.text = "马上收听"
            liveLayout.setBackgroundResource(R.mipmap.podcast_living_bg)
            btnStatusLayout.background.clearColorFilter()
            tvAudienceCount.text = liveStatus.onlineCount.toString() + "人在线"
            // If the last live-room update already belongs to this channel and the room is open,
            // its newer user count replaces onlineCount.
            val liveData = VoicePlayState.INSTANCE.liveData.value
            if (liveData != null && liveData.channelId == liveStatus.channelId) {
                debugSelf("refresh data.userCount: " + liveData.userCount)
                // 在直播间内时刷新在线人数
                if (LiveRoomFragment.isInRoom()) {
                    tvAudienceCount.text = liveData.userCount.toString() + "人在线"
                }
            }
            // The button's content description is "预约" for status 1, empty for status 2 and when
            // there is no status, and "马上收听" for the listening state.
            btnStatusLayout.contentDescription = "马上收听"
        }
        liveLayout.makeVisible()
        tvPodcastDescribe.makeGone()
        btnStatusLayout.makeVisible()
    }

    private fun initDataListener() {
        viewModel.podcastInfo.observe(this) {
            // A null info result is sent as a network error under this list's tag, and the header
            // is left as it was.
            if (it == null) {
                EventPoster.postNetworkError(tag)
                return@observe
            }
            tvPodCastName?.text = it.name
            ImageLoader.loadImage(
                ivAvatar.context,
                ivAvatar,
                it.coverFile,
                96,
                96
            )

            val request = Glide.with(ivAvatar)
                .load(it.coverFile)

            request.into(ivAvatar)

            // A missing or empty intro shows a fixed placeholder text.
            tvPodcastDescribe.text =
                if (it.shortIntro.isNullOrEmpty()) "暂无简介" else it.shortIntro
            updateSubscribeStatus(it.isFollow)
        }

        viewModel.programPages.observe(this) {
            tvProgramCount.text = it.totalNum.toString()
        }

        viewModel.liveStatus.observe(this) {
            updateLiveStatus(it)
        }

        mainViewModel2.playStatusChangeResult.observe(this){
            // Codes 0, 1, 2 and 6 refresh the playing mark, and 4 marks playback as stopped; other
            // codes are ignored.
            val refreshPlayingIcon = it == 2 || it == 6 || it == 1 || it == 0
            val playingStopped = it == 4
            if(refreshPlayingIcon || playingStopped)
                adapter?.updatePlayingStatus2(playingStopped,mainViewModel2.voiceInfoLiveData.value?.voiceId ?: "")
        }

        viewModel.loadMoreResult.observe(this) {
            hideLoading()
            // A false result counts as a failure only while loading more, so the footer can show
            // retry; any other result is rendered from the cache.
            if (isLoadingMore && !it) {
                //加载更多失败
                adapter.loadMoreModule.loadMoreFail()
            } else {
                updateData(true)
            }
        }

        viewModel.refreshResult.observe(this){
            updateData()
        }

        // After a follow change the recommendation list is queried again, and the new state is
        // published on the shared view model for other observers.
        viewModel.subscribeEvent.observe(this){
            mainViewModel2.queryRecommendList { _, _, _ -> }
            mainViewModel2.subscribeStateLiveData.value = it
        }

        // Live-list refresh events reload the live status of the podcast currently shown.
        LiveEventBus.get().with("EVENT_REFRESH_LIVE_LIST", String::class.java)
            .observe2(this) { channelId ->
                podcastId?.let { it1 ->
                    viewModel.getPodCastLiveStatus(it1)
                }
            }
    }

    /**
     * After a user toggle the shown number is parsed and moved by one, and never drops below 0:
     * "5" becomes 6 on follow and 4 on unfollow, and "0" on unfollow stays 0. Otherwise the server
     * total is shown.
     */
    private fun updateSubscribeStatus(isFollow: Boolean) {
        debugSelf("updateSubscribeStatus isSubscribe = $isFollow")
        if (isFollowChecked) {
            var followNum = tvSubscribeCount.text.toString().toInt()
            if (isFollow) {
                followNum++
                tvSubscribeCount.text = followNum.toString()
            } else {
                followNum--
                if (followNum > 0) {
                    tvSubscribeCount.text = followNum.toString()
                } else {
                    followNum = 0
                    tvSubscribeCount.text = followNum.toString()
                }
            }
        } else {
            tvSubscribeCount.text = viewModel.podcastInfo.value?.totalFollowNum.toString()
        }
        // btnSubscribe is the one shown while followed; its click asks for confirmation before
        // requestSubscribe toggles follow off.
        if (isFollow) {
            btnSubscribe.makeVisible()
            btnUnSubscribe.makeInvisible()
        } else {
            btnUnSubscribe.makeVisible()
            btnSubscribe.makeGone()
        }
    }

    private fun initClickListeners() {
        // The voice-test button is made visible only in debug builds; it opens a voice control
        // dialog as a child fragment.
        view?.findViewById<View>(R.id.btnVoiceTest)?.let {
            if (Constants.isDebug) {
                it.makeVisible()
            }
            it.setOnClickListener { view ->
                val dialog = DokitHarmonyVoiceControlDialog()
                dialog.show(childFragmentManager, "DokitHarmonyVoiceControlDialog")
            }
        }
        btnSubscribe.setClickListener {
            checkNetworkAvailable {
                DialogUtils.showCommonDialog(
                    activity,
                    "取消订阅",
                    "是否取消订阅该播主？",
                    "确定",
                    "取消",
                    { dialog ->
                        requestSubscribe()
                        dialog.dismiss()
                    },
                    { dialog ->
                        dialog.dismiss()
                    }
                )
            }
        }
        btnUnSubscribe.setClickListener {
            checkNetworkAvailable {
                requestSubscribe()
            }
        }
        // Status 0 opens the live room for the channel, status 1 reserves it, and any other status
        // cancels the reservation.
        btnStatusLayout.setClickListener {
            val liveStatus = viewModel.liveStatus.value
            if (liveStatus != null) {
                if (liveStatus.status == 0) {
                    LiveRoomFragment.newInstance(
                        activity!!.supportFragmentManager,
                        viewModel.liveStatus.value?.channelId ?: ""
                    )
                } else if (liveStatus.status == 1) {
                    //预约
                    viewModel.liveReservationOrNot(liveStatus.channelId, true)
                } else {
                    //取消预约
                    viewModel.liveReservationOrNot(liveStatus.channelId, false)
                }
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // A tap on the program name is handled the same as a tap on the whole row.
        when (view?.id) {
            R.id.tvVoiceName -> {
                onItemClick(adapter, view, position)
            }
        }
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // An empty list is ignored, and items that need payment only show a toast before
        // returning.
        if (adapter?.data?.isEmpty() == true) return
        val item = adapter?.data?.get(position)
        if (item is RecommandItem) {
            if (item.voiceInfo.shouldPay()){
                toast("请先在手机端购买后收听")
                return
            }
            VoiceLiveReporter.reportVoiceClick(
                "播放",
                "播放",
                item.voiceInfo.voiceId,
                item.podcastId,
                "播客节目列表"
            )

            // Playback goes through the shared view model by tag and adapter position, so the
            // player reads the same cached list this dialog shows.
            mainViewModel2.switchTag(tag, position)
        }
    }

    override fun onLoadMore() {
        // Marks the request as a load-more request so a false loadMoreResult becomes loadMoreFail.
        isLoadingMore = true
        requestProgramList()
    }

    /**
     * Clears the static flag so the next show() can go ahead, and drops cached next pages for
     * every tag but the one now playing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShowing = false
        RecommendCache.clearNextPageCacheExcept(mainViewModel2.playingTag)
    }

    override fun onDestroy() {
        super.onDestroy()
        infoSelf("onDestroy")
    }

    override fun onRefreshButtonClick() {
        super.onRefreshButtonClick()
        infoSelf("onRefreshButtonClick")
        // A refresh is not a load-more request, so a false result is rendered as an empty or error
        // state, not as a footer failure.
        isLoadingMore = false
        requestProgramList()
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("audio", "audio")
    }

    companion object {

        /**
         * Shared by all instances; while true, show() returns without showing, so at most one
         * podcast dialog is open through show().
         */
        private var isShowing = false

        /**
         * Sets the fields that initView and initData read. podcastId may be null, in which case no
         * info, live status or program requests are made.
         */
        fun newInstance(
            mainViewModel2: MainViewModel2,
            podcastId: String?,
            podcastName: String?
        ): PodCastDialog {
            val dialog = PodCastDialog()
            dialog.mainViewModel2 = mainViewModel2
            dialog.podcastId = podcastId
            dialog.podcastName = podcastName
            return dialog
        }
    }

    override fun isNeedMiniPlayerFragment(): Boolean {
        return true
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The flag is set before super.show, and is cleared only in onDismiss.
        if (isShowing) return
        isShowing = true
        super.show(manager, tag)
    }
}
