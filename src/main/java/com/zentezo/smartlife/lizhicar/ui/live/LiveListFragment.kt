/*
 * Shows a horizontal list of live rooms backed by LivePageViewModel. It loads the first page in
 * initData and further pages when the adapter's load-more module fires. The view model's feed and
 * feedLoadMore results go to handleFirstPage and handleLoadMore, which both pass through
 * updateList to merge, sort by status and replace the adapter's data. A refresh bus event and
 * returning from hidden both refetch the feed, while VoicePlayState updates only patch user counts
 * in place. Item child clicks either toggle a reservation behind a login check or open a live
 * room, and the shared network check applies only once bindMainViewModel has supplied a
 * MainViewModel2.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.showAppToast
import com.zentezo.smartlife.lizhicar.live.rtc.DoreRtcManager
import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.main2.VoicePlayState
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.ImageLoadRecyclerView
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

/**
 * 直播列表页
 */
@SensorsDataFragmentTitle(title = "直播列表页")
class LiveListFragment : BaseVMFragment<LivePageViewModel>(), OnItemChildClickListener,
    OnLoadMoreListener {

    /**
     * The single adapter used by the item decoration, the load-more callbacks and every list
     * update; it is created on first access.
     */
    private val liveAdapter by lazy {
        LiveRoomAdapter()
    }

    /**
     * Runs function at once when logged in; otherwise it toasts, opens the login dialog and runs
     * function only from the login-success callback, so nothing runs if the login does not
     * succeed, and only the toast appears when activity is null.
     */
    private fun checkLogin(function: () -> Unit) {
        if (LoginManager.isLoggedIn) {
            function()
        } else {
            toast("请先登录")
            activity?.showLoginDialog {
                it.setOnLoginSuccess {
                    function()
                }
            }
        }

    }

    /**
     * Stays null until bindMainViewModel is called; while null, the network check in
     * onItemChildClick does not block, because null == false is false.
     */
    private var mainViewModel: MainViewModel2? = null


    override fun getLayoutResId(): Int = R.layout.fragment_live_list

    /**
     * First-page and load-more results are copied into mutable lists because updateList sorts the
     * first-page list in place.
     */
    override fun initData() {
        viewModel.feed
            .observe(this) { 
                handleFirstPage(it?.toMutableList())
            }
        viewModel.feedLoadMore.observe(this) { handleLoadMore(it?.toMutableList()) }

        LiveEventBus.get().with("EVENT_REFRESH_LIVE_LIST", String::class.java).observe2(this) { eventId ->
            onRefreshEvent(eventId)
        }

        // 监听直播状态更新
        VoicePlayState.INSTANCE.liveData.observe(this) { liveData ->
            onLiveDataUpdated(liveData)
        }

        // For a first page, loadData already calls showLoading, so the next line repeats it.
        loadData()
        showLoading()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only the left margin of the first item and the right margins are taken from these
        // values.
        val liveRoomMarginInfo = ViewLayoutProvider.getHeaderMargins(context)
        val recyclerView = view?.findViewById<ImageLoadRecyclerView>(com.zentezo.smartlife.lizhicar.R.id.liveListRecyclerView)!!
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // This is the adapter position, so it counts header views too.
                val fromIndex = parent.getChildAdapterPosition(view)
                if (fromIndex == 0) {
                    outRect.left = liveRoomMarginInfo.left!!
                }
                // With no header and five items, positions 0 to 4 pass this check and get the
                // right margin, while a view at position 5, such as a footer, does not.
                if (fromIndex - liveAdapter.headerLayoutCount < liveAdapter.data.size) {
                    outRect.right = liveRoomMarginInfo.right!!
                }

            }
        })
        recyclerView.adapter = liveAdapter
        liveAdapter.loadMoreModule.setOnLoadMoreListener(this)
        liveAdapter.setOnItemChildClickListener(this)
    }

    /**
     * Destroys the RTC and RTM singletons before the base class's own teardown.
     */
    override fun onDestroy() {
        DoreRtcManager.getInstance().destroy()
        LiZhiRtmManager.sInstance.destroy()
        super.onDestroy()
    }

    /**
     * When shown again, refetches the feed and re-registers the analytics page properties after
     * super.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Logger2.infoSelf(this@LiveListFragment, "onHiddenChanged: $hidden")
        if (!hidden) {
            viewModel.getLiveFeed()
        }
        super.onHiddenChanged(hidden)
        if (!hidden) {
            SensorManager.registerPageDynamicProperties("live", "live")
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Ignores clicks when the list is empty, so get(position) below is not reached on empty
        // data.
        if ((adapter?.data?.isEmpty() == true)) return

        // Only a definite false result stops the click.
        if (mainViewModel?.checkNetworkAvailable() == false) return

        // The cast is to a nullable type, so every later use of liveData goes through safe calls.
        val liveData = adapter?.data?.get(position) as LiveData?
        when (view?.id) {
            // Reserves the item: once logged in and online, it requests with true, stores the
            // returned status on the item and redraws the whole list. A missing channelId is sent
            // as an empty string.
            R.id.llReservation -> {
                checkLogin {
                    if (!requireContext().isNetworkConnected()) {
                        showAppToast("网络异常，请稍后重试")
                        return@checkLogin
                    }
                    val liveChannelId = liveData?.channelId ?: ""
                    viewModel.liveReservationOrNot(liveChannelId, true) {
                        liveData?.appointmentStatus = it
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Same flow as the reserve branch, but passes false to cancel the reservation.
            R.id.llHasReservation -> {
                checkLogin {
                    if (!requireContext().isNetworkConnected()) {
                        showAppToast("网络异常，请稍后重试")
                        return@checkLogin
                    }
                    val liveChannelId = liveData?.channelId ?: ""
                    viewModel.liveReservationOrNot(liveChannelId, false) {
                        liveData?.appointmentStatus = it
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
            // Entering a room needs no login. activity!! throws if the fragment is detached when
            // the click arrives.
            R.id.llEnterRoom -> {
                if (!requireContext().isNetworkConnected()) {
                    showAppToast("网络异常，请稍后重试")
                    return
                }
                val channelId = liveData?.channelId ?: ""
                val fragmentManager = activity!!.supportFragmentManager
                LiveRoomFragment.newInstance(fragmentManager = fragmentManager,currentLiveId = channelId)
                // After the room fragment is created, false is posted on the open-room event.
                LiveEventBus.get()
                    .with("EVENT_OPEN_LIVE_ROOM")
                    .postValue(false)
            }
        }
    }

    /**
     * Asks the view model for the next page.
     */
    override fun onLoadMore() {
        loadData(true)
    }

    override fun onResume() {
        super.onResume()
        SensorManager.registerPageDynamicProperties("live", "live")
    }

    fun bindMainViewModel(viewModel: MainViewModel2?) {
        mainViewModel = viewModel
    }

    /**
     * A null or empty first page shows the empty view. Its flag is true only for an empty but
     * non-null feed while the network is up; a null feed or being offline gives false. The retry
     * callback reloads the first page.
     */
    private fun handleFirstPage(feed: MutableList<LiveData>?) {
        hideLoading()
        liveAdapter.loadMoreModule.loadMoreComplete()
        if (feed.isNullOrEmpty()) {
            var netState = false
            MainApplication.getContext()?.let {
                netState = it.isNetworkConnected()
            }
            liveAdapter.showEmptyView("TAG_LIVE", feed != null && netState) {
                loadData()
            }
        } else {
            updateList(feed, false)
        }
    }

    /**
     * A null page marks load-more as failed, an empty page marks the end, and any other page as
     * complete. Both non-null cases still go through updateList, so even an empty page re-sorts
     * and replaces the current data.
     */
    private fun handleLoadMore(feed: MutableList<LiveData>?) {
        hideLoading()
        if (feed == null) {
            liveAdapter.loadMoreModule.loadMoreFail()
        } else {
            if (feed.isEmpty()) {
                liveAdapter.loadMoreModule.loadMoreEnd()
            } else {
                liveAdapter.loadMoreModule.loadMoreComplete()
            }
            updateList(feed, true)
        }
    }

    private fun onRefreshEvent(eventId: String?) {
        Logger2.infoSelf(this@LiveListFragment, "get refresh liveList event")
        viewModel.getLiveFeed()
    }

    /**
     * Copies userCount only into the first item whose channelId matches; the whole list is redrawn
     * even when no item matches.
     */
    private fun onLiveDataUpdated(liveData: LiveData) {
        Logger2.infoSelf(this@LiveListFragment, "refresh live data: $liveData")
        val index = liveAdapter.data.firstOrNull { it.channelId == liveData.channelId }
        index?.let {
            it.userCount = liveData.userCount
        }
        liveAdapter.notifyDataSetChanged()
    }


    /**
     * A first-page request resets the load-more state and shows loading; a load-more request only
     * asks the view model.
     */
    internal fun loadData(
        loadMore: Boolean = false
    ) {

        if (!loadMore) {
            liveAdapter.loadMoreModule.loadMoreComplete()
            showLoading()
        }
        viewModel.getLiveFeed(loadMore)
    }

    /**
     * On load more, new items are appended only when contains, which relies on LiveData equality,
     * finds no match. Because sortBy is stable, equal statuses keep their order. For example,
     * existing [A(status 2)] plus page [A, B(status 1)] gives [A, B], which sorts to [B, A]. A
     * first page is sorted in place and replaces all data.
     */
    private fun updateList(feed: MutableList<LiveData>, loadMore: Boolean) {
        if (loadMore) {
            val list = arrayListOf<LiveData>()
            list.addAll(liveAdapter.data)
            for (liveData in feed) {
                if (!list.contains(liveData)) {
                    list.add(liveData)
                }
            }

            // Sorting is skipped for lists of zero or one item.
            if (list.size > 1) {
                list.sortBy {
                    it.status
                }
            }
            liveAdapter.replaceData(list)
        } else {
            if (feed.size > 1) {
                feed.sortBy {
                    it.status
                }
            }
            liveAdapter.replaceData(feed)
        }
    }

    companion object {
        fun newInstance(): LiveListFragment {
            return LiveListFragment()
        }
    }
}
