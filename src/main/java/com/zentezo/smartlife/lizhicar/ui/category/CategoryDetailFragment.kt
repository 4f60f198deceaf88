/*
 * Shows a bottom dialog listing one tag's programs in a horizontal RecyclerView, reading every
 * page from RecommendCache keyed by the fragment's tag. initView wires the list and a
 * MainViewModel2, which comes from create or from MainApplication. initData observes play status
 * and the view model's load flags, and each change runs updateData. updateData appends only items
 * not already shown and sets the load-more state from the cache. Paging goes through
 * viewModel.loadNextPage. A tap either opens a podcast voice list or switches playback to the tag
 * at that position.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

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
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.main2.FoundRecommendAdapter
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import kotlinx.android.synthetic.main.dialog_category_detail.*

import me.jessyan.autosize.utils.ScreenUtils

@SensorsDataFragmentTitle(title = "分类详情页")
class CategoryDetailFragment :
    BaseVMDialogFragment<CategoryDetailVM>(),
    OnItemClickListener,
    OnLoadMoreListener,
    OnItemChildClickListener {

    /**
     * Starts empty and is filled only by updateData; CategoryItemDecoration also reads its header
     * count and data size.
     */
    private val adapter by lazy {
        FoundRecommendAdapter(ArrayList())
    }

    /**
     * Every data path below reads this, so it must be set, by create or by the fallback in
     * initView, before setupRecyclerView and initDataListener run.
     */
    private lateinit var mainViewModel2: MainViewModel2

    /**
     * False while showing the first page; onLoadMore sets it true and only onRefreshButtonClick
     * clears it. It decides whether a failed load marks load-more as failed and whether updateData
     * scrolls to the selected voice.
     */
    private var loadingMore = false
    /**
     * Captured once in setupRecyclerView and not updated by later play-status changes.
     */
    private var selectedVoiceId: String? = null

    companion object Factory {
        /**
         * @param mainViewModel2 MainViewModel to observe global data
         * @return dialog to show
         */
        fun create(mainViewModel2: MainViewModel2): CategoryDetailFragment {
            val fragment = CategoryDetailFragment()
            // An instance not built through create takes MainApplication.mainViewModel in initView.
            fragment.mainViewModel2 = mainViewModel2
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.dialog_category_detail

    override fun supportClickPenetrate(): Boolean {
        return true
    }

    override fun isNeedMiniPlayerFragment() = true

    override fun initData() {
        showLoading()
        initDataListener()
    }

    override fun initView() {
        // The fallback uses !!, so it throws if MainApplication.mainViewModel is null at this
        // point.
        if (!::mainViewModel2.isInitialized) mainViewModel2 = MainApplication.mainViewModel!!
        setupRecyclerView()
        initEmptyState()
        tvTagName.text = tag

    }

    private fun initEmptyState() {
    }


    override fun animMode(): Int {
        return DEFAULT
    }

    fun isLoadingMore() = loadingMore

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties(
            "discover",
            tag ?: ""
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Logger2.infoSelf(this, "onDestroyView")

        // Asks the cache to drop next-page data for every tag except the one currently playing, so
        // the playing tag keeps its pages after the dialog closes.
        RecommendCache.clearNextPageCacheExcept(mainViewModel2.mCurrentPlayingTag)
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun initDataListener() {
        // Observers are bound to the fragment, not its view, so they stay registered until the
        // fragment itself is destroyed.
        mainViewModel2.playStatusChangeResult.observe(this) {
            updateSelectedVoice(it)
        }
        viewModel.loadMore.observe(this) {
            onLoadStateChanged(it)
        }
        viewModel.loading.observe(this) {
            onTagDataChanged(it)
        }

        // With no cached items, the first page is requested (loadingMore is still false here);
        // otherwise the cached items are shown at once.
        val currentTagData = RecommendCache.getCurrentTagData(tag!!)
        if (currentTagData.isEmpty()) {
            viewModel.loadNextPage(mainViewModel2, tag!!, loadingMore)
        } else {
            updateData()
        }

    }

    private fun updateSelectedVoice(it: Int?) {
        // Only state 4 counts as playing; states not listed here are ignored
        val isPlaying = when (it) {
            2, 6, 1 -> false
            4 -> true
            0 -> false
            else -> return
        }
        // A missing voice info gives an empty id. For example, state 4 with voiceId "v1" calls
        // updatePlayingStatus2(true, "v1"), while state 3 returns without touching the adapter.
        val voiceId = mainViewModel2.voiceInfoLiveData.value?.voiceId ?: ""
        adapter.updatePlayingStatus2(isPlaying, voiceId)
    }

    /**
     * b is the load result. On the first page the list is redrawn even when the load fails, so an
     * empty result shows the empty view. During load-more, false marks the footer as failed
     * instead.
     */
    private fun onLoadStateChanged(b: Boolean) {
        hideLoading()
        if (!isLoadingMore() || b) {
            updateData()
        } else {
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    /**
     * The flag is ignored; any loading change just redraws from the cache.
     */
    private fun onTagDataChanged(b: Boolean) {
        updateData()
    }

    private fun setupRecyclerView() {
        rvSelectTagPrograms.apply {
            layoutManager = LinearLayoutManager(
                this@CategoryDetailFragment.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            // Margins come from ViewLayoutProvider.getGridMargins with a count of 3; see
            // CategoryItemDecoration for which sides get them.
            addItemDecoration(
                CategoryItemDecoration(
                    ViewLayoutProvider.getGridMargins(
                        this@CategoryDetailFragment.context, 3
                    ), this@CategoryDetailFragment
                )
            )
        }
        rvSelectTagPrograms.adapter = adapter
        adapter.apply {
            setOnItemClickListener(this@CategoryDetailFragment)
            setOnItemChildClickListener(this@CategoryDetailFragment)
            networkAvailable = true
            loadMoreModule.setOnLoadMoreListener(this@CategoryDetailFragment)
        }
        selectedVoiceId = mainViewModel2.voiceInfoLiveData.value?.voiceId
        adapter.setPlayingVoiceId(selectedVoiceId)
    }

    private fun updateData() {
        val data = RecommendCache.getCurrentTagData(tag!!)
        Logger2.infoSelf(this, "updateData,size=${data.size},mTag=$tag")
        hideLoading()
        // With nothing cached, the empty view is shown with a retry. The retry shows loading and
        // refreshes the first page. When the refresh reports false, updateData runs again to
        // restore the empty view.
        if (data.isEmpty()) {
            adapter.loadMoreModule.loadMoreComplete()
            adapter.showEmptyView("TAG_CATEGORY") {
                showLoading()
                mainViewModel2.refreshFirstPage(tag!!) {
                    if (it.not())
                        updateData()
                }
            }
            return
        }
        val dataList = adapter.data
        val dataSize = dataList.size
        // The first fill replaces the list and plays the layout animation. Later calls add only
        // cache items that the adapter does not contain, compared by equals. For example, 20 shown
        // and 40 cached with the same first 20 adds 20.
        if (dataSize == 0) {
            //首次更新数据
            adapter.replaceData(data)
            rvSelectTagPrograms.scheduleLayoutAnimation()
        } else {
            val addList = ArrayList<RecommandItem>()
            data.forEach {
                if (!dataList.contains(it)) {
                    addList.add(it)
                }
            }
            if (!addList.isNullOrEmpty()) {
                adapter.addData(addList)
                Logger2.debugSelf(this, "addData size = ${addList.size}")
            }

        }
        if (!loadingMore) {
            //第一页才定位
            selectedVoiceId?.let {
                rvSelectTagPrograms?.scrollToPosition(RecommendCache.indexOfVoice(it, data))
            }
        }
        // loadMoreEnd stops further onLoadMore calls for this tag, while loadMoreComplete lets the
        // footer ask for another page.
        if (RecommendCache.isCurrentTagNoMorePage(tag!!)) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }

    }

    /**
     * The left margin goes only on adapter position 0 and is zero on full-screen channels. The
     * right margin goes on every position except headerLayoutCount + data.size, the first slot
     * after the data. With no header and 10 items, positions 0 to 9 get it and position 10 does
     * not.
     */
    class CategoryItemDecoration(
        private val rectParams: ViewLayoutProvider.RectParams,
        private val fragment: CategoryDetailFragment
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                if (ChannelManager.isFullScreenChannel()) {
                    outRect.left = 0
                } else {
                    // rectParams.left and right are unwrapped with !!, so a RectParams without
                    // them throws here.
                    outRect.left = rectParams.left!!
                }
            }

            if (position - fragment.adapter.headerLayoutCount != fragment.adapter.data.size) {
                outRect.right = rectParams.right!!
            }
        }

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only taps on tvVoiceName are handled, and they behave exactly like a row tap.
        when (view?.id) {
            R.id.tvVoiceName -> {
                onItemClick(adapter, view, position)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // An empty list ends the click here, so the get below is not reached on an empty list.
        if (adapter?.data != null && adapter.data?.isNullOrEmpty() == true) {
            return
        }
        val item = adapter?.data?.get(position) as? RecommandItem
        item?.run {
            // Paid voices only show a toast and do not start playback.
            if (voiceInfo.shouldPay()) {
                toast("请先在手机端购买后收听")
                return
            }

            val currentTag = this@CategoryDetailFragment.tag ?: return
            // A tag equal to the stored weekly or new-podcast tag name opens a podcast voice list
            // keyed by the item's podcastId. Any other tag switches playback to this tag at the
            // tapped position.
            when (currentTag) {
                getMmkvValue("MMKVKEY_RECOMMAND_WEEKLY_TAG_NAME", ""),
                getMmkvValue("MMKVKEY_RECOMMAND_NEWPODCASTTAGNAME", "") -> {
                    val tag = "TAG_PODCAST_VOICE_LIST_" + podcastId
                    mainViewModel2.switchToPodcastVoiceListTag(tag, item)
                }
                else -> {
                    mainViewModel2.switchTag(currentTag, position)
                }
            }

        }
    }

    override fun attrGravity() = Gravity.BOTTOM

    override fun attrWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * On full-screen channels the dialog fills the parent. Other channels use 720 or 900 on those
     * vehicle models, or the screen height, minus the side menu width. For example, a 720 model
     * with a 100-pixel menu gets 620.
     */
    override fun attrHeight(): Int {
        if (ChannelManager.isFullScreenChannel()) {
            return ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (VehicleConfigs.is720HeightModel()) {
            return 720 - verticalOffset()
        }
        if (VehicleConfigs.is900HeightModel() || VehicleConfigs.is900HeightAltModel()) {
            return 900 - verticalOffset()
        }
        return ScreenUtils.getScreenSize(context)[1] - verticalOffset()
    }

    override fun verticalOffset(): Int {
        return (if (ChannelManager.isFullScreenChannel()) 0 else {
            ViewLayoutProvider.getSideMenuWidth()
        })
    }

    override fun onLoadMore() {
        // The flag stays true for later updates, so updateData no longer scrolls to the selected
        // voice.
        loadingMore = true
        viewModel.loadNextPage(mainViewModel2, tag!!, loadingMore)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            // Re-registers the same page properties as onResume when the dialog is shown again
            // without resuming.
            SensorManager.registerPageDynamicProperties("discover", tag ?: "")
        }
    }

    override fun onRefreshButtonClick() {
        super.onRefreshButtonClick()
        Logger2.infoSelf(this, "onRefreshButtonClick")
        // Resets paging to first-page behaviour and posts the tag on the bus; no page is requested
        // from here.
        loadingMore = false
        LiveEventBus.get().with("EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS").postValue(tag)
    }

}
