/*
 * Shows the current tag's play list as a dialog and fills it from RecommendCache under
 * MainViewModel2.mCurrentPlayingTag, not from request responses. initView must run before
 * initData: it resolves mainViewModel2, builds the adapter and registers the observers that the
 * first loadNextPage call in initData will fire. PlayListVM reports each page request through
 * refreshResult or loadMoreResult, and both paths reach updateData. updateData replaces the list,
 * scrolls to the playing voice and sets the load-more state. Play-state changes and a page-loaded
 * bus event also refresh the highlight or the list.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import kotlinx.android.synthetic.main.dialog_play_list.*
import me.jessyan.autosize.utils.AutoSizeUtils

@SensorsDataFragmentTitle(title = "播放列表页")
class PlayListDialog : BaseVMDialogFragment<PlayListVM>(),
    OnItemClickListener, OnLoadMoreListener,
    OnItemChildClickListener {

    private val mHandler by lazy { LifecycleHandler(this) }
    private lateinit var mainViewModel2: MainViewModel2
    private lateinit var playListAdapter: PlayListAdapter
    /**
     * Set to true by onLoadMore. It decides whether a failed result marks load-more as failed and
     * whether updateData skips scrolling to the playing voice.
     */
    private var loadingMore = false
    /**
     * Holds mCurrentPlayingVoiceId as read once in setupRecyclerView, and feeds both
     * adapter.currentVoiceId and the scroll target in updateData.
     */
    private var playingTag: String? = null

    val isLoadingMore: Boolean get() = loadingMore

    companion object {
        /**
         * Fragments recreated by the framework use the no-arg constructor and skip this
         * assignment; initView then takes MainApplication.mainViewModel.
         */
        fun newInstance(viewModel: MainViewModel2): PlayListDialog {
            val dialog = PlayListDialog()
            dialog.mainViewModel2 = viewModel
            return dialog
        }
    }

    /**
     * Must run after setupRecyclerView, because every callback registered here uses
     * playListAdapter.
     */
    private fun initDataListener() {
        mainViewModel2.playStatusChangeResult.observe(this) { this.onPlayStateChanged(it) }

        viewModel.loadMoreResult.observe(this, this::onLoadMoreResult)
        viewModel.refreshResult.observe(this, this::onRefreshResult)
    }
    /**
     * Refreshes only when the event's tag equals the playing tag, the cache holds data for it and
     * the adapter is still empty, as after a first request that returned nothing. A list already
     * on screen is left for load-more to extend.
     */
    private fun onNextPageLoaded(tag: String?) {
        val mTag = mainViewModel2.playingTag
        if (tag == mTag && RecommendCache.getCurrentTagData(mTag).isNotEmpty()) {
            if (playListAdapter.data.size == 0) updateData()
        }
    }
    private fun onPlayStateChanged(playState: Int?) {
        // 状态 4 为激活，0、1、2、6 为未激活，其他状态不处理
        val active = when (playState) {
            2, 6, 1 -> false
            4 -> true
            0 -> false
            else -> return
        }
        // The adapter applies the new state to the voice that voiceInfoLiveData currently reports.
        val info = mainViewModel2.voiceInfoLiveData.value
        playListAdapter.updatePlaybackState(active, info?.voiceId ?: "")
    }

    /**
     * The flag carries the request's success value. A failed load-more puts the adapter into its
     * fail state, and any other result, including a failed first load, redraws from the cache.
     */
    private fun onLoadMoreResult(hasMore: Boolean) {
        hideLoading()
        if (isLoadingMore && !hasMore) {
            playListAdapter.loadMoreModule.loadMoreFail()
        } else {
            updateData()
        }
    }
    /**
     * The result is not checked, since updateData reads the cache and shows the empty view itself
     * when nothing is stored.
     */
    private fun onRefreshResult(hasMore: Boolean) {
        updateData()
    }

    override fun animMode(): Int = DEFAULT

    override fun attrWidth(): Int {
        return ViewLayoutProvider.getPlayerHeight(context)
    }
    /**
     * Only the Lixiang channel gets a centred dialog with a fixed 616dp height; other channels
     * keep the base class values.
     */
    override fun attrGravity(): Int = when {
        ChannelManager.isLixiang() -> Gravity.CENTER
        else -> super.attrGravity()
    }

    override fun attrHeight(): Int = when {
        ChannelManager.isLixiang() -> AutoSizeUtils.dp2px(context, 616f)
        else -> super.attrHeight()
    }

    override fun showBackgroundCover(): Boolean {
        return true
    }

    /**
     * The bus subscription comes first so that pages loaded elsewhere also refresh this list. The
     * request then either reuses cached tag data or fetches a page.
     */
    override fun initData() {
        LiveEventBus.get().with("EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS", String::class.java)
            .observe2(this) { tag ->
                onNextPageLoaded(tag)
            }
        viewModel.loadNextPage(mainViewModel2, mainViewModel2.mCurrentPlayingTag, false)
    }

    override fun initView() {
        // When newInstance did not run, MainApplication.mainViewModel must already be non-null
        // here.
        if (!::mainViewModel2.isInitialized) mainViewModel2 = MainApplication.mainViewModel!!
        setupRecyclerView()
        initPrepare()
        initDataListener()
        initFinish()
    }

    private fun setupRecyclerView() {
        // Non-Lixiang channels get a bitmap highlight drawn behind the playing row; the Lixiang
        // channel gets none.
        if (!ChannelManager.isLixiang()) {
            rvPlayList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private val paint = Paint()
                override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                    super.onDraw(c, parent, state)
                    val childCount = parent.childCount
                    if (childCount > 0) {
                        for (i in 0 until childCount) {
                            val child: View = parent.getChildAt(i)
                            val childAdapterPosition = parent.getChildAdapterPosition(child)
                            val item = playListAdapter.getItemOrNull(childAdapterPosition)
                            val voiceInfoDetailV2 =
                                VoicePlayState.INSTANCE.getVoiceInfo().value
                            // A row counts as playing only when its podcast matches the one in
                            // VoicePlayState and its voice id equals the adapter's currentVoiceId.
                            // The highlight moves only when currentVoiceId changes.
                            if (item?.podcastId == voiceInfoDetailV2?.podcastInfo?.podcastId && item?.voiceInfo?.voiceId == playListAdapter.currentVoiceId) {
                                // The bitmap spans the full list width and extends 16dp above and
                                // below the row. For example, a child from 100 to 180 px at 1 dp =
                                // 1 px gives a rect from 84 to 196.
                                c.drawBitmap(
                                    BitmapFactory.decodeResource(
                                        resources,
                                        R.mipmap.bg_play_list_item_selected
                                    ),
                                    null,
                                    RectF(
                                        0f,
                                        child.top - AutoSizeUtils.dp2px(context, 16f)
                                            .toFloat(),
                                        parent.measuredWidth.toFloat(),
                                        child.bottom + AutoSizeUtils.dp2px(
                                            context,
                                            16f
                                        ).toFloat()
                                    ), paint
                                )
                            }
                        }
                    }
                }

            })
        }
        playingTag = mainViewModel2.mCurrentPlayingVoiceId
        rvPlayList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        playListAdapter= PlayListAdapter()
        rvPlayList.adapter=playListAdapter
        playListAdapter.setOnItemClickListener(this)
        playListAdapter.setOnItemChildClickListener(this)

        // The initial highlight uses the voice id captured above, before any play-state update
        // arrives.
        playListAdapter.currentVoiceId = playingTag
        playListAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // Only failures produce a toast; a successful callback does nothing here.
        playListAdapter.setNetworkListener { success ->
            if (!success) {
                toast("网络异常，请重试")
            }
        }
    }

    /**
     * Swaps in whatever the cache holds for the current tag instead of appending, so each result
     * redraws the whole list.
     */
    private fun updateData() {
        val list: List<RecommandItem> =
            RecommendCache.getCurrentTagData(mainViewModel2.mCurrentPlayingTag)
        Logger2.infoSelf(
            this,
            "updateData,size=" + list.size + ", mTag=" + mainViewModel2.mCurrentPlayingTag
        )
        hideLoading()

        // With nothing cached, the empty view's retry action shows loading and requests a page
        // again. Completing load-more stops the footer from staying in its loading state.
        if (list.isEmpty()) {
            playListAdapter.showEmptyView("TAG_PLAY_LIST") {
                showLoading()
                viewModel.loadNextPage(mainViewModel2, mainViewModel2.mCurrentPlayingTag, false)
            }
            playListAdapter.loadMoreModule.loadMoreComplete()
            return
        }

        playListAdapter.replaceData(list)
        // Scrolling is skipped during load-more so that new pages do not pull the view back to the
        // playing item.
        if (!isLoadingMore) {
            val voiceId = playingTag
            if (voiceId != null) {
                // 滚动到当前播放的节目
                val idx = RecommendCache.indexOfVoice(voiceId, list)
                rvPlayList.scrollToPosition(idx)
            }
        }

        // loadMoreEnd stops further onLoadMore calls once the cache marks the tag as having no
        // more pages.
        if (RecommendCache.isCurrentTagNoMorePage(mainViewModel2.mCurrentPlayingTag)) {
            playListAdapter.loadMoreEnd()
        } else {
            playListAdapter.loadMoreModule.loadMoreComplete()
        }
    }
    /**
     * Ignores taps on an empty list. Tapping the voice that is already playing does nothing, and
     * any other row asks MainViewModel2 to switch to that item.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val size = adapter?.data
        if(size!=null){
           if(size.isNullOrEmpty()){
               return
           }
        }
        val item = adapter?.data?.get(position) as RecommandItem
        if (playListAdapter.currentVoiceId != item.voiceInfo.voiceId) {
            mainViewModel2.switchVoiceInPlayingList(item)
        }
    }

    /**
     * The adapter's load-more module calls this near the list end. Passing true makes PlayListVM
     * fetch a page instead of reusing the cache.
     */
    override fun onLoadMore() {
        Logger2.debugSelf(this, " loading playing list next page, tag = ${mainViewModel2.mCurrentPlayingTag}")
        loadingMore = true
        viewModel.loadNextPage(mainViewModel2, mainViewModel2.mCurrentPlayingTag,loadingMore)
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("audio", "audio")
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Taps on the number or title view get the same handling as a tap on the row.
        if ((view?.id == R.id.tvNumber ) || view?.id == R.id.tvTitle) {
            onItemClick(adapter, view, position)
        }
    }

    private fun initPrepare() {

    }

    private fun initFinish() {

    }

    override fun getLayoutId(): Int = R.layout.dialog_play_list

}
