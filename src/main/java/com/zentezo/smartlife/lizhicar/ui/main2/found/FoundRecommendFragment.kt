/*
 * Shows one recommendation tag as a horizontally scrolling list, with a header that holds a banner
 * and a subscription card, plus a hot-podcast header added later. initView builds the list and
 * header. initData fills the list with placeholder items, registers LiveData observers and sends
 * the banner, subscribe-count, hot-podcast and first-page requests through FoundRecommendVM. Page
 * results are kept in RecommendCache under `tag`. Load-state LiveData and a bus event trigger
 * applyRecommendData, which merges the cached list into the adapter. setMainViewModel has to be
 * called before initData, because refreshData and onLoadMore dereference mainViewModel with `!!`.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.found

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseVMFragment
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.discardToast
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.ui.category.CategoryDetailFragment
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.login.checkLogin
import com.zentezo.smartlife.lizhicar.ui.main2.FoundRecommendAdapter
import com.zentezo.smartlife.lizhicar.ui.main2.FragmentType
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.ui.mine.MineListContainerFragment
import com.zentezo.smartlife.lizhicar.ui.operate.OperateDialogFragment
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.BannerCircleIndicator
import com.zentezo.smartlife.lzbk.car.R
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.util.BannerUtils
import kotlinx.android.synthetic.main.fragment_found_recommend.*

//推荐tab页

@SensorsDataFragmentTitle(title = "")
class FoundRecommendFragment : BaseVMFragment<FoundRecommendVM>(),
    OnLoadMoreListener,
    OnItemClickListener,
    OnItemChildClickListener {

    // Created once with an empty list and kept for the fragment's lifetime. ItemOffsetDecoration
    // reads it back through getAdapter() to find the footer position.
    private val adapter: FoundRecommendAdapter = FoundRecommendAdapter(ArrayList())

    // Points into the header inflated by addHeaderView. It stays null until then, so initBanner
    // does nothing before the header exists.
    private var recommendBanner: Banner<BannerData, BannerAdapter<BannerData, *>>? = null
    private var subscribeLayout: ViewGroup? = null
    // Once non-null, it blocks addHotPodcastHeader from building a second hot header.
    private var hotHeaderView: View? = null

    private var layoutManager: LinearLayoutManager? = null

    // applyRecommendData sets this to true once the cache for `tag` holds at least one item. The
    // load-next-page event handler only applies data while it is false.
    private var hasRemoteData = false
    // onLoadMore sets this to true. The loadMoreState observer uses it to decide whether a false
    // result counts as a failed load-more.
    private var loadingMore = false

    private var mainViewModel: MainViewModel2? = null
    // Key for RecommendCache lookups and loadNextPage. It is also compared with the payload of the
    // load-next-page event.
    private var tag: String = "热门"

    private val mHandler: LifecycleHandler by lazy { LifecycleHandler(this) }

    fun scrollToTop() {
        rvRecommend.scrollToPosition(0)
    }

    // Must be called before initData. The playStatusChangeResult observer is also only registered
    // when this was set by the time initLiveData runs.
    fun setMainViewModel(viewModel: MainViewModel2?) {
        this.mainViewModel = viewModel
    }

    fun getHasRemoteData(): Boolean {
        return hasRemoteData
    }

    // Placeholders go in before refreshData, so the list is never empty while the first page
    // loads. The bus observer reacts when a page for this tag was loaded elsewhere. It applies the
    // cache only if this fragment has shown nothing real yet and the cache for the tag is
    // non-empty.
    override fun initData() {
        showLoading()
        initLiveData()
        initAdapterData()
        refreshData()
        LiveEventBus.get().with("EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS", String::class.java).observe2(this) {
            Logger2.debugSelf(this, "EVENT_KEY_LOAD_NEXT_PAGE_SUCCESS,mTag=${this.tag},tag=$it,hasRemoteData=${getHasRemoteData()},dataSize=${RecommendCache.getCurrentTagData(tag).size}")
            if (it == this.tag && !getHasRemoteData() && RecommendCache.getCurrentTagData(tag).isNotEmpty()) {
                applyRecommendData()
            }
        }
    }

    // Each request answers through the LiveData observers registered in initLiveData. Nothing is
    // returned here.
    private fun refreshData() {
        viewModel.requestBanner()
        viewModel.requestSubscribeCount()
        viewModel.requestHotPodcast()
        viewModel.loadNextPage(mainViewModel!!, tag)
    }

    // Only the first non-null hot-podcast result builds the header; later results are ignored. The
    // header goes in at index 1, behind the main header at index 0. Removing it first keeps the
    // same view from being attached twice.
    private fun addHotPodcastHeader(recommandItem: RecommandItem) {
        if (hotHeaderView == null) {
            Logger2.infoSelf(this, "addHotPodcastHeader,recommandItem=$recommandItem")
            hotHeaderView = View.inflate(
                activity!!, R.layout.item_found_reommend_hot_header, null
            )
            hotHeaderView!!.findViewById<TextView>(R.id.tvPodCastName)!!.text = recommandItem.title
            hotHeaderView!!.findViewById<TextView>(R.id.tvVoiceName)!!.text = recommandItem.subTitle

            hotHeaderView!!.findViewById<ImageView>(R.id.ivItemCover)!!.apply {
                ImageLoader.loadImage(activity!!, this, recommandItem.coverFile)
            }

            hotHeaderView?.setOnClickListener {
                // The item title is also the fragment tag of the shown detail dialog.
                CategoryDetailFragment.create(mainViewModel!!).show(fragmentManager!!, recommandItem.title)
            }
            adapter.removeHeaderView(hotHeaderView!!)
            adapter.addHeaderView(hotHeaderView!!, 1)
        }
    }

    private fun initLiveData() {
        // A null banner or hot-podcast value is reported as a network error and changes nothing on
        // screen.
        viewModel.banner.observe(this) {
            if (it == null) {
                EventPoster.postNetworkError()
                return@observe
            }
            initBanner(it)
        }
        viewModel.hotPodcast.observe(this) {
            if (it == null) {
                EventPoster.postNetworkError()
                return@observe
            }
            addHotPodcastHeader(it)

        }
        viewModel.subscribeCount.observe(this) {
            // Null is ignored here; the login and logout observers write null to clear the value
            // without redrawing the card.
            if (it == null) return@observe
            updateSubscribe(it)
        }
        // A non-null user detail refreshes the subscribe count and the playing-voice detail. A
        // null one only clears the stored count.
        LoginManager.userDetailLiveData.observe(this) {
            if (it == null) {
                Logger2.warnSelf(this, "userInfoLiveData:null")
                viewModel.subscribeCount.value = null
            } else {
                Logger2.infoSelf(this, "userInfoLiveData:$it")
                viewModel.requestSubscribeCount()
                mainViewModel?.queryPlayingVoiceDetail { _, _ -> }
            }
        }
        LoginManager.logoutLiveData.observe(this) {
            // On logout the playing item is refreshed from the current voice info. The card is
            // then redrawn with count 0, taking whichever branch of updateSubscribe matches
            // LoginManager.isLoggedIn.
            if (it) {
                Logger2.infoSelf(this, "logout,updateStatus")
                mainViewModel?.updatePlayingItem(mainViewModel?.voiceInfoLiveData?.value)
                viewModel.subscribeCount.value = null
                updateSubscribe(0)
            }
        }
        // A false state during a load-more marks the footer as failed. Any other state is treated
        // as "the cache may have changed" and is merged in. For example, the first page arriving
        // with loadingMore still false always reaches applyRecommendData.
        viewModel.loadMoreState.observe(this) {
            hideLoading()
            if (loadingMore && !it) {
                adapter.loadMoreModule.loadMoreFail()
            } else {
                applyRecommendData()
            }
        }
        viewModel.refreshState.observe(this) {
            applyRecommendData()
        }
        // Status codes 1, 2, 6 and 0 mark the item as not playing, and 4 marks it playing. Any
        // other code leaves the list unchanged. Without voice info the media id is an empty
        // string.
        mainViewModel?.let { mainViewModel2 ->
            mainViewModel2.playStatusChangeResult.observe(this) { previous ->
                val isPlay = when (previous) {
                    2, 6, 1 -> false
                    4 -> true
                    0 -> false
                    else -> return@observe
                }
                val mediaId = mainViewModel2.voiceInfoLiveData.value?.voiceId ?: ""
                adapter.updatePlayingStatus2(isPlay, mediaId)
            }
        }
    }

    // Reads the whole cached list for the tag and syncs the adapter to it. Placeholder content is
    // replaced outright; otherwise only unseen items are appended. For example, if the adapter
    // shows [A, B] and the cache holds [A, B, C, D], then C and D are added. The contains check
    // relies on RecommandItem equality, so equal items are never shown twice.
    private fun applyRecommendData() {
        val list = RecommendCache.getCurrentTagData(tag)
        hasRemoteData = list.isNotEmpty()
        Logger2.infoSelf(this, "updateData,size=${list.size},mTag=$tag")
        if (list.size == 0) {
            //没有加载到数据:若已没有更多页则隐藏加载中,否则结束加载小圈圈
            if (RecommendCache.isCurrentTagNoMorePage(tag)) {
                hideLoading()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        } else {
            //加载到数据了,处于有数据的状态
            hideLoading()
            // Load-more was switched off in initAdapterData while placeholders were shown. It is
            // switched back on at the first real data.
            adapter.loadMoreModule.isEnableLoadMore = true
            val mutableList = adapter.data
            //当前显示的是占位数据时直接替换
            if (mutableList.size > 0 && mutableList[0].type == RecommandItem.TYPE_FAKE_DATA) {
                adapter.replaceData(list)
            } else {
                //去掉正在显示的数据,剩余的都是新增数据
                val addList = ArrayList<RecommandItem>()
                list.forEach {
                    if (!mutableList.contains(it)) {
                        addList.add(it)
                    }
                }
                if (addList.isNotEmpty()) {
                    adapter.addData(addList)
                    Logger2.debugSelf(this, "addData size = ${addList.size}")
                }
            }
            //结束加载更多
            if (RecommendCache.isCurrentTagNoMorePage(tag)) {
                adapter.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    // Logged in, the card shows the count container, but hides it when the count is 0. Logged out,
    // it hides the count and shows the login view. Views are looked up through subscribeLayout, so
    // nothing happens before addHeaderView has run.
    private fun updateSubscribe(subscribeCount: Int) {
        Logger2.infoSelf(this, "upDataSubscribe $subscribeCount,isLogin=${LoginManager.isLoggedIn}")

        if (LoginManager.isLoggedIn) {
            subscribeLayout?.findViewById<View>(R.id.ifLogin)?.makeGone()
            subscribeLayout?.findViewById<TextView>(R.id.tvTitle)?.text = ""
            subscribeLayout?.findViewById<TextView>(R.id.tvSubTitle)?.text = "SUBSCRIPTION"
            subscribeLayout?.findViewById<ViewGroup>(R.id.clSubscribeCount)?.makeVisible()
            subscribeLayout?.findViewById<TextView>(R.id.tvSubscribeCount)?.text = "$subscribeCount"
            if (subscribeCount == 0) {
                subscribeLayout?.findViewById<ViewGroup>(R.id.clSubscribeCount)?.makeGone()
            }
        } else {
            subscribeLayout?.findViewById<ViewGroup>(R.id.clSubscribeCount)?.makeGone()
            subscribeLayout?.findViewById<View>(R.id.ifLogin)?.makeVisible()
            subscribeLayout?.findViewById<TextView>(R.id.tvTitle)?.text = ""
            subscribeLayout?.findViewById<TextView>(R.id.tvSubTitle)?.text = ""
        }
    }

    // The header is added at index 0, and only while the adapter has no header. The hot-podcast
    // header is later placed after it.
    private fun addHeaderView() {
        val headerView = View.inflate(activity, R.layout.header_found_recommend, null)
        recommendBanner = headerView.findViewById(R.id.recommendBanner)
        subscribeLayout = headerView.findViewById(R.id.clSubscribe)
        subscribeLayout?.setOnClickListener {
            // The callback flag is passed through unchanged. When it is true only a log line is
            // written. When it is false, the card opens the follow list, but only if the network
            // check passes and the MMKV subscribe flag is set; otherwise a toast is shown.
            checkLogin {
                if (it) {
                    Logger2.infoSelf(this, "isLoginNow = true,不跳转")
                } else {
                    if (mainViewModel?.checkNetworkAvailable() == false) return@checkLogin
                    val hasSubscribe = getMmkvValue("MMKVKEY_HAS_SBUSCIRBE", false)
                    if (!hasSubscribe) {
                        toast("还没订阅任何播客")
                        return@checkLogin
                    }
                    val fragmentTypeName = FragmentType.FollowList
                    MineListContainerFragment.create(mainViewModel!!, fragmentTypeName).show(childFragmentManager, fragmentTypeName.name)
                    // Setting 0 makes the subscribeCount observer hide the count badge while
                    // logged in.
                    viewModel.subscribeCount.value = 0
                }
            }
        }
        if (adapter.headerLayoutCount == 0) {
            adapter.addHeaderView(headerView, 0, 0)
        }
    }

    // An empty list is ignored, so the placeholder image stays visible.
    private fun initBanner(list: List<BannerData>) {
        if (list.isEmpty()) {
            Logger2.warnSelf(this, "initBanner size=0,ignore")
            return
        }
        ivBannerPlaceHolder?.makeGone()
        recommendBanner?.apply {
            setIntercept(true)
            viewPager2.isUserInputEnabled = true
            setAdapter(RecommendBannerAdapter(list))
            setIndicator(BannerCircleIndicator(activity))
            setIndicatorSpace(BannerUtils.dp2px(4f).toInt())
            // Ties the banner's own lifecycle handling to this fragment.
            addBannerLifecycleObserver(this@FoundRecommendFragment)
            setIndicatorRadius(0)
            setIndicatorGravity(0)

            // Click routing depends on the action's flags. A player action with extra data
            // switches to a voice-list tag built from the podcast id; podcastId 42 gives
            // "TAG_PODCAST_VOICE_LIST_42", with a placeholder item carrying the voice id. A player
            // action without extra data falls through to the later checks. A live action posts a
            // switch-fragment event, except for type 19, which opens the live room for the channel
            // id. An operational action opens a dialog built from the extra data.
            setOnBannerListener(object : OnBannerListener<BannerData> {
                override fun OnBannerClick(data: BannerData, position: Int) {
                    Logger2.infoSelf(this, "OnBannerClick,extraData=${data.getBannerAction()?.extraData}")
                    if (mainViewModel?.checkNetworkAvailable() == false) return
                    if (data.getBannerAction()?.isPlayerAction() == true) {
                        val extraData = data.getBannerAction()?.extraData
                        if (extraData != null) {
                            val categoryId = "TAG_PODCAST_VOICE_LIST_${extraData.podcastId}"
                            val recommandItem = RecommandItem(
                                extraData.podcastId,
                                "",
                                "",
                                "",
                                "",
                                voiceInfo = VoiceInfoPojo(
                                    extraData.voiceId,
                                    name = "",
                                ),
                                type = RecommandItem.TYPE_FAKE_DATA
                            )
                            mainViewModel?.switchToPodcastVoiceListTag(categoryId, recommandItem)
                            return
                        }
                    }
                    if (data.getBannerAction()?.isLiveAction() == true) {
                        if (data.getBannerAction()?.type != 19) {
                            LiveEventBus.get().with("EVENT_KEY_MAIN_SWITCH_FRAGMENT")
                                .postValue(1)
                        } else {
                            val channelId = data.getBannerAction()?.extraData?.channelId
                            if (channelId != null) {
                                LiveRoomFragment.newInstance(activity!!.supportFragmentManager, channelId.toString())
                            }
                            val toastContent = data.getBannerAction()?.extraData?.channelId
                            discardToast("$toastContent")
                        }
                    }
                    if (data.getBannerAction()?.isOperationalAction() == true) {
                        Logger2.infoSelf(this, "banner click action is operational event")
                        val extraData = data.getBannerAction()?.extraData ?: return
                        val event = OperationEvent(
                            extraData.activityId,
                            extraData.batch,
                            extraData.image,
                            extraData.content,
                            extraData.btnDesc,
                            extraData.btnDescLogged,
                            extraData.title,
                            extraData.hasJoined,
                            extraData.joinedTitle,
                            extraData.joinedContent)
                        val operateDialogFragment = OperateDialogFragment.create()
                        operateDialogFragment.event = event
                        operateDialogFragment.needRefresh = true
                        operateDialogFragment.show(childFragmentManager, "OperateDialogFragment")
                    }
                }
            })
        }
    }

    // Builds the list and header, then draws the subscription card for count 0 before any request
    // returns.
    override fun initView(savedInstanceState: Bundle?) {
        initRecyclerView()
        updateSubscribe(0)
    }

    // Placeholder items are shown with load-more disabled, so the footer cannot request a page
    // while nothing real is displayed.
    private fun initAdapterData() {
        adapter.loadMoreModule.isEnableLoadMore = false
        adapter.replaceData(viewModel.createFakeData())
    }

    private fun initRecyclerView() {
        addHeaderView()

        // Items are laid out horizontally, so the decoration below adds left and right gaps.
        layoutManager = LinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
        val horizontalRectParams = ViewLayoutProvider.getItemMargins(context)

        rvRecommend.apply {
            layoutManager = this@FoundRecommendFragment.layoutManager
            addItemDecoration(ItemOffsetDecoration(horizontalRectParams, this@FoundRecommendFragment))
        }

        adapter.apply {
            loadMoreModule.setOnLoadMoreListener(this@FoundRecommendFragment)
            setOnItemClickListener(this@FoundRecommendFragment)
            setOnItemChildClickListener(this@FoundRecommendFragment)
            rvRecommend.adapter = adapter
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_found_recommend
    }

    // Adapter positions count header views, so position 0 is the first header when one exists. The
    // right gap is skipped only where position minus header count equals the data size, which is
    // the load-more footer. For example, with 2 headers and 10 items the footer sits at 12, and 12
    // − 2 = 10 gets no gap. Both margins must be non-null because of the `!!`.
    class ItemOffsetDecoration(private val horizontal: ViewLayoutProvider.RectParams, private val fragment: FoundRecommendFragment) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val adapterPosition = parent.getChildAdapterPosition(view)
            //第一个位置左侧添加间隙
            if (adapterPosition == 0) {
                outRect.left = horizontal.left!!
            }
            //除加载更多项外,每个item右侧添加间隙
            if (adapterPosition - fragment.getAdapter().headerLayoutCount != fragment.getAdapter().data.size) {
                outRect.right = horizontal.right!!
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only taps on tvVoiceName are handled, and they act like a tap on the whole item.
        when (view?.id) {
            R.id.tvVoiceName -> {
                onItemClick(adapter, view, position)
            }
        }
    }

    // Taps on an empty list or on a placeholder item do nothing. Otherwise the tag is stored on
    // the main view model before switchTag, so the switch uses this fragment's tag and the tapped
    // index.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (adapter != null && adapter.data != null && adapter.data.isEmpty()) return
        if ((this.adapter.data[position] as RecommandItem).type == RecommandItem.TYPE_FAKE_DATA) {
            Logger2.warnSelf(this, "onItemClick,TYPE_FAKE_DATA")
            return
        }
        Logger2.infoSelf(this, "onItemClick,position=$position,data=${this.adapter.data[position]}")
        mainViewModel?.mSelectTag = tag
        mainViewModel?.switchTag(index = position)
    }

    fun getAdapter(): FoundRecommendAdapter {
        return adapter
    }

    fun getMainViewModel(): MainViewModel2? {
        return mainViewModel
    }

    // Sets the flag first, so a failed result is reported as a load-more failure by the
    // loadMoreState observer.
    override fun onLoadMore() {
        Logger2.infoSelf(this, "onLoadMoreRequested->loadNextPage")
        loadingMore = true
        viewModel.loadNextPage(mainViewModel!!, tag, loadingMore)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Page properties are registered again every time the fragment becomes visible, not only
        // on first display.
        if (!hidden) {
            SensorManager.registerPageDynamicProperties("discover", "discover")
        }
    }

}
