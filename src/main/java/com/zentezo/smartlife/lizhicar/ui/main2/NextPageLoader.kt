/*
 * Loads one page of RecommandItem entries for a selected tab tag and reports it through a callback
 * with four values: a success flag, the items, the tag, and the next paging token. loadNextPage
 * routes each tag to a loader for history, collections, subscriptions, the hot list, a podcast's
 * programs or a recommend tag. Each loader runs a quickLaunch request against the repository,
 * turns the page into RecommandItem objects, skipping any item equal to one already added, and
 * works out the next token. The end of a list is marked as "NO_MORE_PAGE" by some loaders and as
 * an empty string by others. preloadVoices and queryProgramDetail fetch voice details ahead of
 * playback.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.UserVoiceRelationPojo
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.mmkv
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class NextPageLoader : BaseViewModel<LizhiRepository>() {
    companion object {
        /**
         * Shared by every NextPageLoader instance; while it is true, getConfig2 answers from MMKV
         * and sends no request.
         */
        val configLoaded = AtomicBoolean(false)
    }

    /**
     * Builds one item per podcast, using its first voice, or a default VoiceInfoPojo when voices
     * is empty. A null podcastId or name becomes "", and every item carries the page's totalNum. A
     * null page or null data gives an empty list.
     */
    internal fun buildPodcastItems(info: PageInfo<List<PodcastInfoPojo>>?): List<RecommandItem> {
        val voiceItems = mutableListOf<RecommandItem>()
        info?.data?.forEach {
            val voiceInfoPojo = if (it.voices.isNotEmpty()) it.voices[0] else VoiceInfoPojo()
            val item = RecommandItem(
                it.podcastId ?: "",
                it.name ?: "",
                it.coverFile,
                "",
                "",
                voiceInfo = voiceInfoPojo,
                totalNum = info.totalNum
            )
            if (!voiceItems.contains(item)) {
                voiceItems.add(item)
            }
        }
        return voiceItems
    }

    /**
     * Builds one item per voice; the podcast id and name come from its podcastInfo, or "" when
     * that is absent, and collect copies isMark.
     */
    private fun voiceItems(info: PageInfo<List<VoiceInfoPojo>>?): List<RecommandItem> {
        val recommendList = mutableListOf<RecommandItem>()
        info?.data?.forEach {
            val item = RecommandItem(
                it.podcastInfo?.podcastId ?: "",
                it.podcastInfo?.name ?: "",
                it.coverFile,
                "",
                "",
                voiceInfo = it,
                totalNum = info.totalNum,
                collect = it.isMark
            )
            if (!recommendList.contains(item)) {
                recommendList.add(item)
            }
        }
        return recommendList
    }

    /**
     * 获取收藏列表
     */
    private fun getCollectionList(
        selectTag: String,
        nextPerformance: String,
        result: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        // Always asks for 10 items from offset 0; the page position travels only in
        // nextPerformance.
        Logger2.infoSelf(this, "getCollectionList,selectTag=${selectTag},nextPerformance=${nextPerformance}")
        quickLaunch<PageInfo<List<VoiceInfoPojo>>> {
            onSuccess {
                val size = it?.data?.size ?: 0
                Logger2.infoSelf(this, "getCollectionList Success,size=${size}")
                // An empty token, an empty page or isLastPage gives "NO_MORE_PAGE". For example,
                // 10 items with token "x" and isLastPage false pass "x" on.
                val nextPerformance = if (it?.performance.isNullOrEmpty() || size == 0 || (it?.isLastPage == true)) {
                    "NO_MORE_PAGE"
                } else {
                    it?.performance ?: ""
                }
                result?.invoke(true, voiceItems(it), selectTag, nextPerformance)
            }
            onFail {
                Logger2.errorSelf(this, "getCollectionList e=${it}")
                // On failure the callback gets false, an empty list and an empty token.
                result?.invoke(false, arrayListOf(), selectTag, "")
            }
            request {
                mRepository.getMyCollections(0, 10, nextPerformance)
            }
        }
    }

    /**
     * 获取观看历史列表
     */
    private fun getHistoryList(
        selectTag: String,
        nextPerformance: String,
        result: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        Logger2.infoSelf(this, "getHistoryList,selectTag=${selectTag},nextPerformance=${nextPerformance}")
        quickLaunch<PageInfo<List<HistoryItem>>> {
            onSuccess {
                // Size is counted after mapHistoryItems has skipped duplicates, so a page of
                // repeats can count as empty and end the list.
                val recommendList = mapHistoryItems(it)
                val size = recommendList.size
                Logger2.infoSelf(this, "getHistoryList Success,size=${size}")
                // History marks its end with "" rather than "NO_MORE_PAGE".
                val nextPerformance = if (it?.performance.isNullOrEmpty() || size == 0 || (it?.isLastPage == true)) {
                    ""
                } else {
                    it?.performance ?: ""
                }
                result?.invoke(true, recommendList, selectTag, nextPerformance)
            }
            onFail {
                Logger2.errorSelf(this, "getHistoryList e=${it}")
                result?.invoke(false, arrayListOf(), selectTag, "")
            }
            request {
                // Histories are requested for the user id currently held by LoginManager.
                mRepository.getHistories(LoginManager.userId, nextPerformance)
            }
        }
    }

    /**
     *  获取热门推荐
     */
    private fun getHotRecommendList(
        selectTag: String,
        performance: String,
        function: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        Logger2.debugSelf(this, "getHotRecommendList,performance=${performance}")
        // HotRecommendListBlock does the request and the mapping; it gets the callback, the tag,
        // this loader and the token.
        quickLaunch(HotRecommendListBlock(function, selectTag, this, performance))
    }

    /**
     * 获取订阅列表
     */
    private fun getSubscribeList(
        selectTag: String,
        nextPerformance: String,
        result: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        Logger2.infoSelf(this, "getSubscribe,selectTag=${selectTag},nextPerformance=${nextPerformance}")
        quickLaunch<PageInfo<List<PodcastInfoPojo>>> {
            onSuccess {
                val list = buildPodcastItems(it)
                Logger2.infoSelf(this, "getSubscribe result list size=${list.size}")
                // Besides the usual end checks, the list also ends once the deduplicated item
                // count reaches totalNum. For example, totalNum 8 with 8 items gives "". A null
                // totalNum never triggers this check.
                val nextPerformance = if (it?.performance.isNullOrEmpty() ||
                    list.isEmpty() || (it?.isLastPage == true) ||
                    it?.totalNum?.let { t -> list.size >= t } == true
                ) {
                    ""
                } else {
                    it?.performance
                }
                // The token here can be null, so it is turned into "" before the callback.
                result?.invoke(true, list, selectTag, nextPerformance ?: "")
            }
            onFail {
                Logger2.errorSelf(this, "getSubscribe failed $it")
                result?.invoke(false, arrayListOf(), selectTag, "")
            }
            request {
                mRepository.getMySubscribers(0, 10, nextPerformance)
            }
        }
    }


    /**
     * 预加载数据
     */
    fun preloadVoices(currIndex: Int, preloadCount: Int, playingList: List<RecommandItem>) {
        Logger2.infoSelf(this, "start preload voice, the current index is ${currIndex}")
        // Preloads indexes currIndex+1 up to currIndex+preloadCount. For example, currIndex 2 and
        // preloadCount 3 cover 3, 4 and 5. A preloadCount of zero or less covers none.
        val startIndex = currIndex + 1
        val endIndex = startIndex + preloadCount
        Logger2.infoSelf(this, "startIndex is ${startIndex} endIndex is ${endIndex}")
        for (i in startIndex until endIndex) {
            // Stops at the end of playingList instead of reading past it.
            if (i >= playingList.size) {
                break
            }
            playingList[i]?.let {
                // Only voices missing from PreOptionCache are fetched, and with no callback, so
                // nothing is handed back here.
                if (!PreOptionCache.hasCachedVoice(it.voiceInfo.voiceId)) {
                    Logger2.infoSelf(this, "cache voice which haven't cache before ${it}")
                    queryProgramDetail(it.podcastId, it.voiceInfo.voiceId)
                }
            }
        }
    }

    /**
     * Flattens each history entry into an item with a VoiceInfoPojo built from the entry's own
     * fields; a null page or null data gives an empty list.
     */
    fun mapHistoryItems(info: PageInfo<List<HistoryItem>>?): List<RecommandItem> {
        val recommendList = mutableListOf<RecommandItem>()
        info?.data?.forEach {
            val item = RecommandItem(
                it.podcastId,
                it.podcastName,
                it.voiceCover,
                "",
                "",
                VoiceInfoPojo(
                    it.voiceId,
                    isMark = it.isMark,
                    name = it.voiceName,
                    coverFile = it.voiceCover,
                    userVoiceRelation = it.hadBuy?.let { UserVoiceRelationPojo(it) },
                    type = it.type,
                    duration = it.duration
                ),
                false,
                info.totalNum,
                it.isMark,
            )
            if (!recommendList.contains(item)) {
                recommendList.add(item)
            }
        }
        return recommendList
    }


    fun getPodCastPrograms(
        requestTag: String,
        performance: String,
        function: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        // The anchor id is the tag without its prefix. For example, "TAG_PODCAST_VOICE_LIST_123"
        // gives "123".
        val anchorId = requestTag.replace("TAG_PODCAST_VOICE_LIST_", "")
        Logger2.infoSelf(this, "getPodCastPrograms,selectTag=${requestTag},anchorId=${anchorId},performance=${performance}")
        quickLaunch<PageInfo<List<VoiceInfoPojo>>> {
            onSuccess { list ->
                val recommendList = voiceItems(list).toMutableList()
                val size = recommendList.size
                Logger2.debug("new_rcd", "getPodCastPrograms Success,size=${size}")
                val nextPerformance = if (list?.performance.isNullOrEmpty() || recommendList.isEmpty() || (list?.isLastPage == true)) {
                    "NO_MORE_PAGE"
                } else {
                    list?.performance ?: ""
                }
                Logger2.debug("new_rcd", "getPodCastPrograms nextPerformance=${nextPerformance}")
                function?.invoke(true, recommendList, requestTag, nextPerformance)
            }
            onFail {
                // Failure is still reported as success, with an empty list and "NO_MORE_PAGE", so
                // the caller sees an ended list rather than an error.
                function?.invoke(true, mutableListOf<RecommandItem>(), requestTag, "NO_MORE_PAGE")
            }
            request {
                // The id sent to the repository is read back from a PodcastInfoPojo built from
                // anchorId.
                val portalVoice = PodcastInfoPojo(anchorId, isFollow = false)
                mRepository.getPodCastPrograms(portalVoice.podcastId, performance)
            }
        }
    }

    /**
     * 获取标签详情
     */
    fun getRecommandTagDetail(
        tag: String,
        performance: String,
        function: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        Logger2.debug("getRecommendTagsDetail", "getRecommandTagDetail,tag=${tag},performance=${performance}")
        // RecommandTagDetailCallback does the request; this wrapper turns a null list into an
        // empty one before the caller's callback runs.
        quickLaunch(RecommandTagDetailCallback(tag, function?.let { f ->
            { success: Boolean, list: List<RecommandItem>?, requestTag: String, next: String -> f(success, list.orEmpty(), requestTag, next) }
        }, this, performance))
    }


    /**
     * 获取最新配置
     */
    fun getConfig2(function: ((getLimit: Int, getTag: String) -> (Unit))?) {
        // If MMKVKEY_RECOMMEND_HAS_SHOWED is true the tag is "热门"; otherwise it is the stored tag
        // name, defaulting to "推荐".
        val dialogHasShowed = getMmkvValue("MMKVKEY_RECOMMEND_HAS_SHOWED", false)
        val tag = if (dialogHasShowed) {
            "热门"
        } else {
            getMmkvValue("MMKVKEY_RECOMMEND_TAG_NAME", "推荐")
        }
        Logger2.info("new_rcd", "getConfig()==>dialogHasShowed:${dialogHasShowed}  currentTag:${tag}")
        // Once the config has loaded, the callback gets the stored cache size (default 3) and the
        // chosen tag at once.
        if (configLoaded.get()) {
            Logger2.infoSelf(this, "getConfig from mmkv")
            val cacheSize = mmkv().getInt("MMKVKEY_CACHE_SIZE", 3)
            function?.invoke(cacheSize, tag)
            return
        }
        // ConfigQuickLaunchBlock receives the dialog flag, the callback, the tag and this loader.
        quickLaunch(ConfigQuickLaunchBlock(dialogHasShowed, function, tag, this))
    }

    /**
     * 加载下一页 参数	selectTag,nextPerformance
     * 返回参数	   回调method,RecommandItem,selectTag,nextPerformance
     */
    fun loadNextPage(
        selectTag: String,
        performance: String = RecommendCache.getNextPerformance(selectTag),
        function: ((Boolean, List<RecommandItem>, String, String) -> Unit)?
    ) {
        // The token defaults to the one RecommendCache stores for this tag. Podcast program tags
        // are matched by prefix before the exact-name branches, and an empty token becomes an
        // offset of 0.
        if (selectTag.startsWith("TAG_PODCAST_VOICE_LIST_")) {
            getPodCastPrograms(selectTag, performance.ifEmpty { "{\"offset\": 0}" }) { loadMethod, list, tag, performance ->
                function?.invoke(loadMethod, list, tag, performance)
            }
            return
        }
        when (selectTag) {
            "TAG_HISTORY" -> {
                getHistoryList(selectTag, performance) { loadMethod, list, tag, performance ->
                    function?.invoke(loadMethod, list, tag, performance)
                }
            }

            "TAG_COLLECTION" -> {
                getCollectionList(selectTag, performance) { loadMethod, list, tag, performance ->
                    function?.invoke(loadMethod, list, tag, performance)
                }
            }

            "TAG_SUBSCRIBE" -> {
                getSubscribeList(selectTag, performance) { loadMethod, list, tag, performance ->
                    function?.invoke(loadMethod, list, tag, performance)
                }
            }

            "热门" -> {
                // For the hot list, an empty token becomes page 1.
                getHotRecommendList(selectTag, performance.ifEmpty { "{\"pageNo\":1}" }) { loadMethod, list, tag, performance ->
                    function?.invoke(loadMethod, list, tag, performance)
                }
            }

            else -> {
                // Any tag not matched above is loaded as a recommend tag.
                getRecommandTagDetail(selectTag, performance) { loadMethod, list, tag, performance ->
                    function?.invoke(loadMethod, list, tag, performance)
                }
            }
        }
    }


    /**
     * 查询节目详情，默认静默
     */
    fun queryProgramDetail(
        podCastId: String,
        voiceId: String,
        function: ((result: Boolean, voiceInfoPojo: VoiceInfoPojo?) -> Unit)? = null
    ) {
        // The callback is optional; on failure the error is logged and the callback, if present,
        // gets false and null.
        quickLaunch<VoiceInfoPojo> {
            onSuccess {
                function?.invoke(true, it)
            }
            onFail {
                Logger2.errorSelf(this, "queryProgramDetail failed $it")
                function?.invoke(false, null)
            }
            request {
                mRepository.getVoiceDetail(podCastId, voiceId)
            }
        }
    }


}
