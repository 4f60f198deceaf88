/*
 * Shows the user's live-stream reservations as a horizontal card list, with a retry-able empty
 * view and load-more paging. initData registers one handler per view-model stream and then
 * requests the first page. First-page results and load-more results both go through renderPage,
 * which updates the adapter and the stored paging token. Tapping a card toggles its reservation,
 * and each status change reloads the first page.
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
import com.zentezo.smartlife.lzbk.car.R
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import kotlinx.android.synthetic.main.fragment_common_list.*

/**
 * 直播预约列表
 */
@SensorsDataFragmentTitle(title = "我的预约页")
class LiveRsvListFragment constructor() :
    BaseVMFragment<LivePageViewModel>(), OnItemChildClickListener, OnLoadMoreListener {

    // Starts as "" and is replaced only when a page with data is rendered, so an empty or failed
    // page leaves the previous token in place.
    private var performance: String = ""
    private val adapter by lazy { LiveReservationAdapter() }

    companion object {
        fun create(): LiveRsvListFragment {
            return LiveRsvListFragment()
        }
    }

    private fun onDataLoaded(it: PageInfo<List<LiveData>>?) {
        renderPage(it, false)
    }

    private fun onLoadMoreLoaded(it: PageInfo<List<LiveData>>?) {
        renderPage(it, true)
    }

    // The status value is ignored, so any change refetches the first page, which renderPage then
    // renders with isLoadMore false.
    private fun onReservationChanged(it: Int?) {
        viewModel.getLiveReservations()
    }

    // Cases are checked in order: no page means failure, then an empty load-more page, then an
    // empty first page, and otherwise the data is shown. For example, a load-more page with two
    // items and isLastPage true appends both cards and then ends paging.
    private fun renderPage(page: PageInfo<List<LiveData>>?, isLoadMore: Boolean) {
        hideLoading()
        if (page == null) {
            if (isLoadMore) {
                adapter.loadMoreModule.loadMoreFail()
            } else {
                // The retry action re-requests the first page and shows loading again, because
                // renderPage hides it on every result.
                adapter.showEmptyView("TAG_RESERVATION", false) {
                    viewModel.getLiveReservations()
                    showLoading()
                }
            }
            return
        }
        //加载更多时返回空页面
        if (isLoadMore && page.data?.isEmpty() == true) {
            // The data and the token stay unchanged here, and only further load-more calls are
            // stopped.
            adapter.loadMoreEnd()
            return
        }
        //空页面
        if (page.currentPageNum == 0 && page.data?.isEmpty() == true) {
            // Replacing the data with the empty list clears any cards left from an earlier load
            // before the empty view is shown.
            page.data?.let { adapter.replaceData(it) }
            adapter.showEmptyView("TAG_RESERVATION")
            adapter.loadMoreEnd()
            return
        }
        // The token from the latest non-empty page is sent back by onLoadMore; a null
        // becomes "".
        performance = page.performance ?: ""
        page.data?.let {
            // A first page replaces the data, so a reload after a reservation change does not
            // duplicate cards (currentPageNum counts the page's items).
            if (!isLoadMore) {
                adapter.replaceData(it)
            } else {
                adapter.addData(it)
            }
            if (page.isLastPage) {
                adapter.loadMoreEnd()
            } else {
                // The adapter fires onLoadMore again when the list is scrolled to the end.
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun initData() {
        showLoading()
        viewModel.apply {
            // The first page and each reload arrive through reservations, and load-more results
            // arrive through reservationsLoadMore.
            reservations.observe(this@LiveRsvListFragment) { onDataLoaded(it) }
            reservationsLoadMore.observe(this@LiveRsvListFragment) { onLoadMoreLoaded(it) }
            reservationStatus.observe(this@LiveRsvListFragment) { onReservationChanged(it) }
            getLiveReservations()
        }
        SensorManager.registerPageDynamicProperties("mine")
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The margin fields are nullable and are read with !! below, so a null value throws during
        // layout.
        val margins = ViewLayoutProvider.getCardMargins(context)
        rvCommon.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val pos = parent.getChildAdapterPosition(view)
                if (adapter.getItemViewType(pos) == 1365) { //如果是空页面要让它填充满
                    outRect.set(0, 0, 0, 0)
                    return
                }
                // Only the first adapter position gets a left margin, and every other item gets no
                // left gap.
                if (pos == 0) {
                    outRect.left = margins.left!!
                } else {
                    outRect.left = 0
                }
                if ((pos - adapter.headerLayoutCount) == (adapter.data.size - 1)) {
                    outRect.right = margins.left!!
                }
                outRect.right = margins.right!!
                outRect.top = margins.top!!
                outRect.bottom = margins.bottom!!
            }
        })
        adapter.setOnItemChildClickListener(this)
        adapter.loadMoreModule.setOnLoadMoreListener(this)
        rvCommon?.apply {
            // The list scrolls horizontally, so the left and right offsets are the gaps between
            // cards.
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = this@LiveRsvListFragment.adapter
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_common_list
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter?.data?.isEmpty() == true) return
        // The position indexes the adapter's data directly, so it assumes no header rows.
        val data = adapter?.data?.get(position) as LiveData
        when (view?.id) {
            R.id.llReservation -> { //点击我要预约
                viewModel.liveReservationOrNot(data.channelId, true)
            }

            R.id.llHasReservation -> { //点击已预约
                viewModel.liveReservationOrNot(data.channelId, false)
            }

            R.id.tvLiveTitle -> {  //点击卡片上的文字 相当于点击整个卡片
                // An appointmentStatus of 0 sends true, which reserves the stream, and any other
                // status sends false.
                viewModel.liveReservationOrNot(data.channelId, data.appointmentStatus == 0)
            }
        }
    }

    override fun onLoadMore() {
        // Passing true makes the result come back through reservationsLoadMore, which appends the
        // new items instead of replacing the list.
        viewModel.getLiveReservations(performance, true)
    }
}
