/*
 * Shows a paged list of comments for one id in a dialog, fetched through CommentViewModel and
 * displayed with CommentAdapterV2. initData subscribes to the view model's LiveData and asks for
 * the first page, and the adapter's load-more module calls onLoadMore for further pages. The
 * isLoadingMore flag is the shared state: it is sent with each request and decides whether
 * arriving comments replace the list or are appended. A dismissStatus of 0 from the shared
 * MainViewModel2 closes the dialog.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.comment

import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.comment.CommentViewModel
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

import me.jessyan.autosize.utils.AutoSizeUtils

@SensorsDataFragmentTitle(title = "评论列表页")
class CommentDialog : BaseVMDialogFragment<CommentViewModel>, OnLoadMoreListener {
    /**
     * When this is null, as with the no-argument constructor, loadComments sends no request.
     */
    private var commentId: String? = null
    private lateinit var commentAdapterV2: CommentAdapterV2
    private var mainViewModel: MainViewModel2? = null
    /**
     * This flag is true from onLoadMore until a load-more result is handled. It blocks overlapping
     * requests and makes showComments append instead of replace.
     */
    private var isLoadingMore: Boolean = false

    constructor() : super()
    /**
     * The title argument is not kept; only the id and the view model are stored.
     */
    constructor (id: String?, title: String?, vm: MainViewModel2?) : super() {
        commentId = id
        mainViewModel = vm
    }

    override fun getLayoutId(): Int = com.zentezo.smartlife.lzbk.car.R.layout.dialog_comment

    override fun attrHeight(): Int {
        // On centre-dialog channels the height is fixed at 616dp converted to pixels; on other
        // channels the base class decides.
        return if (ChannelManager.isCenterDialogChannel()) {
            AutoSizeUtils.dp2px(context, 616f)
        } else {
            super.attrHeight()
        }
    }

    override fun attrWidth(): Int {
        return ViewLayoutProvider.getPlayerHeight(context)
    }

    override fun attrGravity(): Int {
        return when {
            ChannelManager.isCenterDialogChannel() -> Gravity.CENTER
            else -> super.attrGravity()
        }
    }

    override fun initView() {
        showLoading()
        initRecyclerView()
        setupListeners()
    }

    override fun initData() {
        // Every handler uses the lateinit commentAdapterV2, so initRecyclerView must have run
        // before any of these observers fires.
        viewModel.comments.observe(this) { comments -> onCommentsChanged(comments) }
        viewModel.moreComments.observe(this) { comments -> onLoadMoreResult(comments) }
        viewModel.pageInfo.observe(this) { productPage -> onPageInfoChanged(productPage) }
        mainViewModel?.dismissStatus?.observe(
            this,
            Observer<Int> { integer -> onDismissStatusChanged(integer) })

        loadComments()
    }

    private fun onCommentsChanged(comments: List<Comment>?) {
        hideLoading()
        commentAdapterV2.loadMoreModule.loadMoreComplete()
        // Both null and empty lists show the empty view, and the boolean tells showEmptyView which
        // case it is. Its retry callback shows the loader and requests again.
        if (comments.isNullOrEmpty()) {
            commentAdapterV2.showEmptyView("COMMENT", comments != null) {
                showLoading()
                loadComments()
            }
        } else {
            showComments(comments)
        }
    }

    private fun onLoadMoreResult(comments: List<Comment>?) {
        commentAdapterV2.loadMoreModule.loadMoreComplete()
        hideLoading()
        // A null result puts the adapter in its load-more failure state, and the flag is cleared
        // so onLoadMore can run again.
        if (comments == null) {
            isLoadingMore = false
            commentAdapterV2.loadMoreModule.loadMoreFail()
            return
        }
        // An empty page means there are no more comments, so the list is ended.
        if (comments.isEmpty()) {
            isLoadingMore = false
            commentAdapterV2.loadMoreEnd()
            return
        }
        showComments(comments)
    }

    private fun onPageInfoChanged(productPage: PageInfo<List<Comment>>?) {
        productPage?.let {
            // For example, a totalNum of 12 gives the title 评论列表（12）, while 0 or less gives the
            // bare title.
            if (it.totalNum > 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tvPageTitle)!!.text =
                    "评论列表（${productPage.totalNum}）"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvPageTitle)!!.text =
                    "评论列表"
            }
        }
    }

    private fun onDismissStatusChanged(integer: Int?) {
        // Only status 0 closes the dialog. dismissAllowingStateLoss still works after the
        // fragment's state has been saved.
        if (integer == 0) dismissAllowingStateLoss()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvComment)!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        commentAdapterV2 = CommentAdapterV2()
        commentAdapterV2.loadMoreModule.setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvComment)!!.adapter = commentAdapterV2
    }

    private fun setupListeners() {
    }

    private fun loadComments() {
        commentId?.let {
            // The current isLoadingMore value travels with the request, so a first page and a
            // further page are requested the same way apart from this flag.
            viewModel.getComments(it, isLoadingMore)
        }
    }

    private fun showComments(comments: List<Comment>) {
        if (isLoadingMore) {
            isLoadingMore = false

            // For example, with 10 rows shown, a page of 10 in which 3 equal existing items
            // (checked with contains) appends the other 7.
            val items = commentAdapterV2.data
            // Only comments not shown yet are added; a page that brings nothing new ends the list
            val newComments = comments.filter { !items.contains(it) }
            if (newComments.isNotEmpty()) commentAdapterV2.addData(newComments) else commentAdapterV2.loadMoreEnd()
        } else {
            // Outside load more, the whole list is replaced, as for the first page or a retry from
            // the empty view.
            commentAdapterV2.replaceData(comments)
        }
    }

    override fun showBackgroundCover(): Boolean = true
    override fun animMode(): Int = DEFAULT

    override fun onLoadMore() {
        // While a load-more request is pending, repeated calls are ignored so the next page is not
        // requested twice.
        if (isLoadingMore) return
        isLoadingMore = true
        loadComments()
    }

    override fun onResume() {
        super.onResume()
        // Registers dynamic page properties with the analytics helper each time the dialog
        // resumes.
        SensorManager.registerPageDynamicProperties("audio", "audio")
    }
}
