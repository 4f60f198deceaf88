/*
 * Shows one tab's list of recommended items in a horizontal RecyclerView, with the rows filled
 * from RecommendCache for the tab named by mTag. initData sets up observers on this fragment's
 * view model and on the shared mainViewModel, then triggers the first load. The view model's
 * refresh and load-more signals come back through onRefreshSignal and onLoadFinished, which call
 * updateData to replace or append rows. Event-bus messages and the shared collect, subscribe and
 * play-state streams also feed updateData or adapter state. Item clicks are checked first, then
 * either open a podcast dialog or are passed to the shared view model and the event bus.
 */
package com.zentezo.smartlife.lizhicar.ui.common_list

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.repost
import com.zentezo.smartlife.lizhicar.reporter.VoiceLiveReporter
import com.zentezo.smartlife.lizhicar.ui.main2.FoundRecommendAdapter
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastDialog
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.ImageLoadRecyclerView

class MyListCommonFragment : BaseVMFragment<MyListViewModel>(),
    OnLoadMoreListener, OnItemClickListener,
    OnItemChildClickListener {
    /**
     * Set from outside this class. initData, onLoadMore, refreshSubscriptions and the empty-view
     * retry all dereference it with !!, so it must be assigned before initData runs.
     */
    var mainViewModel: MainViewModel2? = null
    /**
     * Passed to loadNextPage. It starts false, so the first load in initData is not a load-more,
     * and onLoadMore sets it to true.
     */
    private var loadMore = false
    /**
     * Last value seen from collectLiveData, so onCollectUpdated reacts only to changes.
     */
    private var collectState = false
    private val mAdapter: FoundRecommendAdapter by lazy {
        FoundRecommendAdapter(ArrayList())
    }

    /**
     * Selects which RecommendCache tab this fragment shows and which tab-specific branches run,
     * such as "TAG_COLLECTION", "TAG_SUBSCRIBE" and "TAG_HISTORY".
     */
    var mTag: String = "热门"

    fun setLegacyTag(value: String?) {
    }

    override fun getLayoutResId(): Int = com.zentezo.smartlife.lzbk.car.R.layout.fragment_common_list

    override fun initData() {

        // Seeds the adapter with the voice id that is already playing, so the highlight is correct
        // before any play-state change arrives.
        this.mAdapter.setPlayingVoiceId(mainViewModel?.voiceInfoLiveData?.value?.voiceId)
        this.mainViewModel?.playStatusChangeResult?.observe(this) {
            this.onPlayStateChanged(it)
        }
        viewModel.loadMoreState.observe(this) {
            this.onLoadFinished(it)
        }
        viewModel.refreshState.observe(this) {
            this.onRefreshSignal(it)
        }

        //获取数据.
        showLoading()
        // If another tab is the one playing and this tab already has cached data, the first page
        // is refreshed. Otherwise, including when this tab is the playing one, the next page is
        // loaded with loadMore still false.
        if (mainViewModel?.mCurrentPlayingTag != mTag) {
            if (RecommendCache.getCurrentTagData(mTag).isNotEmpty()) {
                viewModel.refreshFirstPage(mainViewModel!!, mTag)
            } else {
                viewModel.loadNextPage(mainViewModel!!, mTag, loadMore)
            }
        } else {
            viewModel.loadNextPage(mainViewModel!!, mTag, loadMore)
        }

        //监听历史 清除历史
        LiveEventBus.get().with("EVENT_CLEAR_HISTORY", String::class.java)
            .observe2(this) {
                this.onClearHistory(it)
            }

        viewModel.getHistoryViewModel().clearResult
            .observe(this) { this.onHistoryCleared(it) }

        // Collection and subscription updates are observed only by the fragment whose mTag
        // matches, so other tabs ignore them.
        if (mTag == "TAG_COLLECTION") {
            this.mainViewModel?.collectLiveData?.observe(this) {
                this.onCollectUpdated(it)
            }
        }
        if (mTag == "TAG_SUBSCRIBE") {
            this.mainViewModel?.subscribeLiveData?.observe(this) {
                this.onSubscribeUpdated(it)
            }
        }

    }


    /**
     * Runs when the history view model reports a clear. It empties both the cached history and the
     * adapter rows, shows the history empty view and posts false on the clear-button event.
     */
    private fun onHistoryCleared(it: String?) {
        //清空缓存
        RecommendCache.clearTag("TAG_HISTORY")
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        mAdapter.showEmptyView("TAG_HISTORY")
        LiveEventBus.get().with("EVENT_CLEAR_BTN_WATCH").postValue(false)
    }

    /**
     * Refreshes only when the flag changes and the collection cache is not empty. For example,
     * with collectState false, an emission of true refreshes and a repeated true does not. The
     * flag is stored either way.
     */
    private fun onCollectUpdated(collect: Boolean) {
        if (collectState != collect && RecommendCache.getCurrentTagData("TAG_COLLECTION")
                .isNotEmpty()
        ) {
            // A null application context compares as not false, so it counts as connected.
            val isNetworkConnected =
                MainApplication.getContext()?.isNetworkConnected() != false
            updateData(true, isNetworkConnected)
        }
        collectState = collect
    }

    /**
     * Defers the subscription refresh through mHandler, passing subscriptRunnable and a delay of
     * 300, instead of refreshing inline.
     */
    private fun onSubscribeUpdated(it: Boolean?) {
        mHandler.repost(subscriptRunnable, 300)
    }

    private fun onClearHistory(it: String?) {
        Logger2.infoSelf(this, "receive event and clear the history")
        viewModel.getHistoryViewModel().clearHistories()
    }


    /**
     * The boolean from refreshState is passed straight through as updateData's second argument.
     */
    private fun onRefreshSignal(it: Boolean) {
        updateData(true, it)
    }

    /**
     * A value of false marks the load-more footer as failed. A value of true appends the newly
     * cached rows.
     */
    private fun onLoadFinished(loadMore: Boolean) {
        hideLoading()
        if (!loadMore) {
            mAdapter.loadMoreModule.loadMoreFail()
        } else {
            val isNetworkConnected =
                MainApplication.getContext()?.isNetworkConnected() != false
            updateData(false, isNetworkConnected)
        }
    }

    /**
     * Only status 4 counts as playing. Statuses 0, 1, 2, 4 and 6 push the current voice id to the
     * adapter, using an empty string when none is known. Any other status, including null, leaves
     * the adapter unchanged.
     */
    private fun onPlayStateChanged(playStatus: Int?) {
        val playing = playStatus == 4
        if (playStatus == 0 || playStatus == 1 || playStatus == 2 || playStatus == 4 || playStatus == 6)
            mAdapter.updatePlayingStatus2(
                playing,
                mainViewModel?.voiceInfoLiveData?.value?.voiceId ?: ""
            )
    }

    /**
     * Load-more is switched off here and is enabled only by updateData once a non-empty list
     * arrives, so the footer cannot request pages before the first result.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageLoadRecyclerView>(R.id.rvCommon)!!
            .setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))

        val rect = ViewLayoutProvider.getCardMargins(context)

        requireView().findViewById<ImageLoadRecyclerView>(R.id.rvCommon)!!
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemPosition = parent.getChildAdapterPosition(view)
                    // Items of view type 1365 get no spacing at all.
                    if (mAdapter.getItemViewType(itemPosition) == 1365) {
                        outRect.set(0, 0, 0, 0)
                        return
                    }
                    if (itemPosition == 0) {
                        outRect.left = rect.left!!
                    }
                    // With no headers and 3 data items, position 3 is past the data and gets no
                    // right margin, while positions 0 to 2 each get one.
                    if (itemPosition - mAdapter.headerLayoutCount == mAdapter.data.size) {
                        //最后一个
                    } else {
                        outRect.right = rect.right!!
                    }

                    outRect.top = rect.top!!
                    outRect.bottom = rect.bottom!!
                }
            })

        val recyclerView = view?.findViewById<RecyclerView>(R.id.rvCommon)
        mAdapter.loadMoreModule.setOnLoadMoreListener(this@MyListCommonFragment)
        mAdapter.setOnItemClickListener(this@MyListCommonFragment)
        mAdapter.setOnItemChildClickListener(this@MyListCommonFragment)
        mAdapter.networkAvailable = true
        mAdapter.loadMoreModule.isEnableLoadMore = false
        requireView().findViewById<ImageLoadRecyclerView>(R.id.rvCommon)!!.adapter = mAdapter
    }

    /**
     * Builds the list from RecommendCache, and the collection tab keeps only items whose collect
     * flag is set. An empty list shows the tab's empty view with the second argument and a retry
     * that reloads the first page. Otherwise rows are replaced on refresh or appended, and
     * load-more is ended or completed depending on whether the cache reports no more pages for
     * this tab.
     */
    private fun updateData(refresh: Boolean, isNoNetwork: Boolean) {
        hideLoading()
        var list: List<RecommandItem>
        //收藏需要做本地过滤
        if (mTag == "TAG_COLLECTION") {
            val tmpCollect = RecommendCache.getCurrentTagData(mTag)
            list = tmpCollect.filter { it.collect }.toList()
        } else {
            list = RecommendCache.getCurrentTagData(mTag)
        }
        Logger2.infoSelf(this, "updateData,size=${list.size},mTag=$mTag")

        if (list.isEmpty()) {
            if (mTag == "TAG_HISTORY") {
                LiveEventBus.get().with("EVENT_CLEAR_BTN_WATCH").postValue(false)
            }
            mAdapter.loadMoreModule.loadMoreComplete()
            mAdapter.showEmptyView(mTag, isNoNetwork) {
                showLoading()
                viewModel.refreshFirstPage(mainViewModel!!, mTag)
            }

        } else {
            if (mTag == "TAG_HISTORY") {
                LiveEventBus.get().with("EVENT_CLEAR_BTN_WATCH").postValue(true)
            }
            if (!refresh) {
                val oldOBjectList = mAdapter.data
                // contains compares by equals, so items already shown are skipped. For example,
                // with rows A and B and cached A, B and C, only C is appended.
                val addList = list.filter { !oldOBjectList.contains(it) }
                if (addList.isNotEmpty()) {
                    mAdapter.addData(addList)
                    Logger2.debugSelf(this, "addData size = ${addList.size}")
                }
            } else {
                mAdapter.replaceData(list)
            }
            mAdapter.loadMoreModule.isEnableLoadMore = true
            if (RecommendCache.isCurrentTagNoMorePage(mTag)) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }


    /**
     * Asks RecommendCache to clear next-page caches except for the tab the shared view model
     * reports as currently playing. Nothing is cleared when mainViewModel is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainViewModel?.let {
            RecommendCache.clearNextPageCacheExcept(it.mCurrentPlayingTag)
        }
    }

    /**
     * A tap on tvVoiceName is handled as a tap on the whole item; taps on other child views are
     * ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view?.id) {
            com.zentezo.smartlife.lzbk.car.R.id.tvVoiceName -> {
                onItemClick(adapter, view, position)
            }
        }
    }

    /**
     * Returns early on empty data, and items that must be paid for only show a toast. On the
     * subscribe tab, a PodCastDialog opens for the item's podcast and voice instead of playing;
     * the dialog is skipped when mainViewModel is null.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter?.data?.isEmpty() == true) {
            return
        }
        val recommandItem = (adapter?.getItem(position) as RecommandItem)
        if (recommandItem.voiceInfo.shouldPay()) {
            longToast("请先在手机端购买后收听")
            return
        }
        if (mTag == "TAG_SUBSCRIBE") {
            mainViewModel?.let { viewModel ->
                val podCastDialog = PodCastDialog.newInstance(
                    viewModel, recommandItem.podcastId, recommandItem.voiceInfo.voiceId
                )
                podCastDialog.show(requireFragmentManager(), "PodCastDialog")
            }
            return
        }
        playItem(recommandItem, position)
    }

    /**
     * Sets loadMore to true before requesting the next page; nothing in this class sets it back to
     * false.
     */
    override fun onLoadMore() {
        loadMore = true
        viewModel.loadNextPage(mainViewModel!!, mTag, loadMore)
    }

    override fun onResume() {
        Logger2.infoSelf(this, "onResume")
        super.onResume()
    }

    override fun onStart() {
        Logger2.infoSelf(this, "onStart")
        super.onStart()
    }

    /**
     * Reports the click, marks this tab as selected on the shared view model, switches it to the
     * clicked position, then posts the item on EVENT_KEY_LIST_DATA_CLICK for other observers.
     */
    private fun playItem(item: RecommandItem, position: Int) {
        VoiceLiveReporter.reportVoiceClick(
            "播放",
            "播放",
            item.voiceInfo.voiceId,
            item.podcastId,
            "收藏列表"
        )
        mainViewModel?.mSelectTag = mTag
        mainViewModel?.switchTag(index = position)
        LiveEventBus.get().with("EVENT_KEY_LIST_DATA_CLICK").postValue(item)

    }

    /**
     * Created lazily with this fragment as its owner on first use, which is from
     * onSubscribeUpdated.
     */
    private val mHandler: LifecycleHandler by lazy { LifecycleHandler(this) }
    private val subscriptRunnable: Runnable = Runnable {
        refreshSubscriptions()
    }

    private fun refreshSubscriptions() {
        Logger2.infoSelf(this, "updateSubscriptRunnable")
        viewModel.refreshFirstPage(mainViewModel!!, mTag)
    }

    companion object {

        /**
         * Returns a fragment with the default mTag and no mainViewModel; the caller must set both
         * before initData runs.
         */
        fun createFragment(): MyListCommonFragment {
            return MyListCommonFragment()
        }
    }
}
