/*
 * Loads the content for a recommendation screen into LiveData: a banner list, a weekly hot-podcast
 * card and a new-update count, and it hands page loading to MainViewModel2. Success of a page load
 * is reported to loadMoreState or refreshState. The banner, hot-podcast and count requests skip
 * the network when their LiveData already holds a value. Failed banner and hot-podcast requests,
 * and a missing weekly tag, reschedule themselves on one shared Handler, which onCleared empties.
 * When the count is zero, a second query stores in MMKV whether the user has any subscription.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.found

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData
import com.zentezo.smartlife.lizhicar.bean.v2.NewVoiceCount
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.warnSelf
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2

class FoundRecommendVM : BaseViewModel<LizhiRepository>() {

    // 加载更多
    var loadMoreState = MutableLiveData<Boolean>()

    // 刷新
    var refreshState = MutableLiveData<Boolean>()

    val banner = MutableLiveData<List<BannerData>>()

    // 新听更新数量
    val subscribeCount = MutableLiveData<Int>()
    /**
     * The Handler is created on first use; the no-argument constructor binds it to the looper of
     * the thread that first reads handler, so delayed retries run on that thread.
     */
    private val handlerLazy = lazy { Handler() }
    val handler get() = handlerLazy.value


    // 热门播客-周
    val hotPodcast = MutableLiveData<RecommandItem>()

    /**
     * Only the success flag from the callback is used. isLoadMore picks which LiveData receives
     * it, so load-more and refresh results reach separate observers.
     */
    fun loadNextPage(mainViewModel2: MainViewModel2, tag: String = "", isLoadMore: Boolean = false) {
        mainViewModel2.loadNextPage(tag) { isSuc, na, tag, performance ->
            if (isLoadMore){
                loadMoreState.value = isSuc
            }else{
                refreshState.value = isSuc
            }

        }
    }

    /**
     * retries limits only the wait for the weekly tag: with the default 3, a missing tag is
     * checked at most four times, one second apart. A network failure instead restarts with the
     * default count after five seconds, and this has no overall limit.
     */
    fun requestHotPodcast(retries: Int = 3) {
        if (hotPodcast.value != null) {
            infoSelf("requestHotPodcast not null,ignore")
            return
        }
        val tag = getMmkvValue("MMKVKEY_RECOMMAND_WEEKLY_TAG_NAME", "")
        if (tag.isEmpty()){
            warnSelf("requestHotPodcast,tag is null,return")
            // 榜单tag 为空，无法获取，稍后重试
            if (retries > 0){
                handler.postDelayed({
                    requestHotPodcast(retries - 1)
                },1000)
            }
            return
        }
        infoSelf("requestHotPodcast,tag=$tag")
        quickLaunch<PageInfo<RecommandTag>> {

            onSuccess {
                infoSelf("requestHotPodcast,data=${it?.data}")
                // Null data leaves hotPodcast null, so the guard at the top lets the next call
                // request again.
                it?.data?.let {
                    val title = it.name

                    // The tag's name becomes the title and its cover becomes the image. subName
                    // goes into the voice info and falls back to "空" when it is null.
                    hotPodcast.value = RecommandItem(
                        podcastId = "",
                        title = title,
                        coverFile = it.cover?:"",
                        name = "",
                        shortIntro = "",
                        intro = "",
                        voiceInfo = VoiceInfoPojo(name = it.subName?:"空"),
                        type = RecommandItem.TYPE_HOT_PODCAST
                    )
                }
            }
            onFail {
                this.errorSelf("requestHotPodcast,e=$it")
                // Resetting to null keeps the guard open, so the scheduled retry really issues a
                // new request.
                hotPodcast.value = null
                handler.postDelayed({
                    requestHotPodcast()
                },1000 * 5)
            }
            request {
                mRepository.getRecommendTagsDetail(tag, "")
            }
        }
    }

    /**
     * Builds four placeholder items (i from 0 to 3) with empty fields, a sample voice name and
     * TYPE_FAKE_DATA. Each call builds a new list.
     */
    fun createFakeData(): Collection<RecommandItem> {
        // 初始化构建4个假数据
        val fakeData = mutableListOf<RecommandItem>()
        for (i in 0..3) {
            fakeData.add(
                RecommandItem(
                    podcastId = "",
                    title = "",
                    coverFile = "",
                    name = "",
                    shortIntro = "",
                    intro = "",
                    voiceInfo = VoiceInfoPojo(name = "示例播客-听见新世界")
                    ,
                    type = RecommandItem.TYPE_FAKE_DATA
                )
            )
        }

        return fakeData
    }

    override fun onCleared() {
        super.onCleared()
        // Passing null drops every callback and message queued on this handler, including pending
        // retries.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 是否有订阅
     */
    private fun requestIfHasSubscribe(){
        infoSelf("requestIfHasSubscribe")
        quickLaunch<PageInfo<List<PodcastInfoPojo>>> {
            onSuccess {
                // A null response or null data counts as zero, so the flag is written false.
                val dataSize = it?.data?.size ?: 0
                infoSelf("requestIfHasSubscribe,dataSize=$dataSize")
                if (dataSize > 0){
                    putMmkvValue("MMKVKEY_HAS_SBUSCIRBE", true)
                }else{
                    putMmkvValue("MMKVKEY_HAS_SBUSCIRBE", false)
                }

            }
            onFail {
                this.errorSelf("requestIfHasSubscribe,e=$it")

            }
            request {
                mRepository.getMySubscribers(0, 10, "")
            }
        }
    }

    fun requestBanner(){
        if (banner.value != null){
            infoSelf("requestBanner value not null,ignore")
            return
        }
        quickLaunch<List<BannerData>> {
            onSuccess {
                infoSelf("getBanner,$it")
                it?.let {
                    // 只保留支持跳转的 banner
                    val resultList = mutableListOf<BannerData>()
                    it.forEach {
                        // Only banners whose isSupportActon() is true are kept. If none pass, an
                        // empty list is stored, which is non-null and so blocks later requests.
                        if(it.isSupportActon()) resultList.add(it)
                    }
                    banner.value =  resultList.toList()

                }
            }
            onFail {
                this.errorSelf("getBanner,e=$it")
                banner.value = null
                // Failures retry every five seconds until one succeeds.
                handler.postDelayed({
                    requestBanner()
                },1000 * 5)
            }
            request {
                mRepository.getBanner()
            }
        }
    }

    fun requestSubscribeCount(){
        val subscribeCountVal = subscribeCount.value
        // A positive cached count is set again to the same value, which notifies observers without
        // a network call. Zero or null falls through to a fresh request.
        if (subscribeCountVal != null && subscribeCountVal > 0){
            infoSelf("requestSubscribeCount is 0 ,ignore,value=${subscribeCountVal}")
            subscribeCount.value = subscribeCountVal
            return
        }
        // For a logged-out user no request is made and subscribeCount keeps its value.
        if (!LoginManager.isLoggedIn){
            warnSelf("requestSubscribeCount,isLoginEd=false,ignore")
            return
        }
        quickLaunch<NewVoiceCount> {
            onSuccess {
                infoSelf("requestSubscribeCount,$it")
                it?.let {
                    subscribeCount.value = it.newVoiceCount
                    // A zero count does not show whether the user has subscriptions, so a second
                    // query sets the MMKV flag. A positive count already proves a subscription
                    // exists.
                    if (it.newVoiceCount == 0){
                        // 检测是否有订阅
                        requestIfHasSubscribe()
                    }else{
                        putMmkvValue("MMKVKEY_HAS_SBUSCIRBE", true)
                    }

                }

            }
            onFail {
                this.errorSelf("requestSubscribeCount,e=$it")
                // A failure clears the count and does not retry; the next call requests again.
                subscribeCount.value = null
            }
            request {
                mRepository.getNewVoiceCount()
            }
        }
    }

}
