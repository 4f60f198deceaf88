/*
 * Caches paged recommendation lists per tag in memory, along with the performance value used to
 * request each tag's next page. Each tag keeps a first-page list and an accumulated list, and
 * readers get the accumulated list when it is non-empty, falling back to the first page otherwise.
 * putNextPageData appends pages, putPageItem moves single items to the front, and
 * putNextPerformance records the next-page marker. The first marker seen for each tag is kept so
 * that clearNextPageCacheExcept can roll other tags back to their first page. The history,
 * collection and subscribe lists are also edited in place.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.Logger2

object RecommendCache {

    /**
     * 第一页的缓存
     */
    private val firstPageCache = HashMap<String, MutableList<RecommandItem>>()

    /**
     * 每个tag第一次写入的performance，用于恢复下一页的标识
     */
    private val firstPagePerformanceCache = HashMap<String, String>()

    /**
     * 当前已加载的分页数据
     */
    private val pageCache = HashMap<String, MutableList<RecommandItem>>()
    /**
     * Performance value to send for each tag's next page; the string NO_MORE_PAGE means the tag
     * has no more pages.
     */
    private var nextPerformanceCache = HashMap<String, String>()
    /**
     * Builds the item with empty strings for missing podcast fields. Nothing is added when the
     * history list does not exist yet, and an item equal to one already stored is not added again,
     * so the existing entry keeps its place.
     */
    fun addToHistory(voiceInfoPojo: VoiceInfoPojo) {

        val item = RecommandItem(
            voiceInfoPojo.podcastInfo?.podcastId?:"",
            voiceInfoPojo.podcastInfo?.name?:"",
            voiceInfoPojo.coverFile,
            voiceInfoPojo.podcastInfo?.shortIntro?:"",
            voiceInfoPojo.podcastInfo?.intro?:"",
            voiceInfoPojo,

            )
        if (firstPageCache["TAG_HISTORY"] != null && firstPageCache["TAG_HISTORY"]?.contains(
                item
            ) == false
        ) {
            firstPageCache["TAG_HISTORY"]?.add(0, item)
        }
        if (pageCache["TAG_HISTORY"] != null && pageCache["TAG_HISTORY"]?.contains(
                item
            ) == false
        ) {
            pageCache["TAG_HISTORY"]?.add(0, item)
        }

    }

    fun clearAll() {
        firstPageCache.clear()
        firstPagePerformanceCache.clear()
        pageCache.clear()
        nextPerformanceCache.clear()
        Logger2.infoSelf(RecommendCache, "clearAllData")
    }

    /**
     * Lists are emptied in place rather than removed, so a list previously returned by
     * getCurrentTagData for this tag becomes empty too.
     */
    fun clearTag(tag: String) {
        pageCache[tag]?.clear()
        firstPageCache[tag]?.clear()
        firstPagePerformanceCache[tag] = ""
        nextPerformanceCache[tag] = ""
    }

    /**
     * 删除除ignoreTag和热门以外其他tag的下一页缓存，恢复为第一页的数据
     * @param ignoreTag 不清除的tag
     */
    fun clearNextPageCacheExcept(ignoreTag: String) {
        Logger2.debugSelf(RecommendCache, "clearTagNextPageCache,ignoreTag=$ignoreTag")
        // 把其他tag的performance恢复为初始的firstPagePerformanceCache

        nextPerformanceCache.keys
            .filter { it != ignoreTag && it != "热门" }
            .forEach {
                Logger2.debugSelf(
                    RecommendCache,
                    "clearTagNextPageCache mCurrentPlayingTag:$it,firstPagePerformanceCache=${firstPagePerformanceCache[it]}"
                )
                nextPerformanceCache[it] = firstPagePerformanceCache[it] ?: ""
            }
        // 删除其他tag的下一页缓存
        pageCache.keys
            .filter { it != ignoreTag && it != "热门" }
            .forEach {
                Logger2.debugSelf(
                    RecommendCache,
                    "clearTagNextPageCache clear tag:$it,firstPageCache size=${firstPageCache[it]?.size ?: 0}"
                )
                // This stores the same list object that firstPageCache holds, so until
                // putNextPageData replaces it, edits made through either map show in both.
                pageCache[it] = firstPageCache[it] ?: mutableListOf()
            }

    }

    /**
     * Keeps only items whose collect flag is set, which removes the ones cleared by
     * updateCollection; both lists are replaced by new filtered lists, and a missing list becomes
     * an empty one.
     */
    fun gcCollection() {

        firstPageCache["TAG_COLLECTION"] =
            firstPageCache["TAG_COLLECTION"]?.filter { it.collect }?.toMutableList()
                ?: mutableListOf()
        pageCache["TAG_COLLECTION"] =
            pageCache["TAG_COLLECTION"]?.filter { it.collect }?.toMutableList()
                ?: mutableListOf()
        Logger2.infoSelf(RecommendCache, "collectionGC")
    }

    /**
     * Linear search by voiceId. 0 is returned for a match at the first position and also for an
     * empty list or no match. Example: ids [a, b, c] give 1 for b and 0 for z.
     */
    fun indexOfVoice(currentId: String, data: List<RecommandItem>): Int {
        if (data.isEmpty()) {
            return 0
        }
        data.indices.forEach {
            if (currentId == data[it].voiceInfo.voiceId) {
                return it
            }
        }
        return 0
    }

    /**
     * 不存在返回空数据但非null
     */
    fun getCurrentTagData(tag: String): MutableList<RecommandItem> {

        // 首先获取下一页的缓存
        var data = pageCache[tag]?: mutableListOf()
        // 没有下一页的话直接用第一页的数据
        if (data.isEmpty()) {
            // When neither list exists, a new empty list is returned that is not stored, so adding
            // to it leaves the cache unchanged; a stored list is returned by reference, so edits
            // to it change the cache.
            data = firstPageCache[tag]?: mutableListOf()
        }
        Logger2.debugSelf(
            RecommendCache,
            "getCurrentTagData,tag=$tag, size=${data.size},firstPageCache size=$${
                firstPageCache[tag]
                    ?.size
            }"
        )
        return data
    }

    fun getNextPerformance(tag: String): String {
        val pre = nextPerformanceCache[tag] ?: ""
        Logger2.debugSelf(RecommendCache, "getNextPerformance,tag=$tag,nextPerformance=$pre")
        return pre
    }

    /**
     * 根据performance判断是否有下一页
     */
    fun isCurrentTagNoMorePage(tag: String): Boolean {
        val pre = nextPerformanceCache[tag] ?: ""
        Logger2.debugSelf(RecommendCache, "isCurrentTagNoMorePage,tag=$tag,nextPerformance=$pre")
        return pre == "NO_MORE_PAGE"
    }

    /**
     * Moves one item to the front of both lists for the tag, creating them as needed; a missing or
     * empty first page is first seeded with just this item. Example: [a, b] with b gives [b, a],
     * and with c gives [c, a, b].
     */
    fun putPageItem(tag: String, newData: RecommandItem) {
        //第一次如果缓存中是没有数据，那么添加到缓存中去
        if (firstPageCache[tag]?.isEmpty() != false) {
            val data = mutableListOf<RecommandItem>()
            data.add(newData)
            firstPageCache[tag] = data
            Logger2.debugSelf(
                RecommendCache,
                "putNextPageData firstPageCache[$tag] size=${data.size}"
            )
        }
        if (firstPageCache[tag] == null) {
            firstPageCache[tag] = mutableListOf()
        }
        //先删除可能已经添加的item，然后在加上
        firstPageCache[tag]?.apply {
            this.remove(newData)
            this.add(0, newData)
        }
        if (pageCache[tag] == null) {
            pageCache[tag] = mutableListOf()
        }
        //先删除可能已经添加的item，然后在加上
        pageCache[tag]?.apply {
            this.remove(newData)

            this.add(0, newData)
        }

    }

    fun putNextPageData(tag: String, newData: MutableList<RecommandItem>) {

        //        第一次如果缓存中是没有数据，那么添加到缓存中去
        if (firstPageCache[tag]?.isEmpty() != false) {
            val data = mutableListOf<RecommandItem>()
            data.addAll(newData)
            firstPageCache[tag] = data
            Logger2.debugSelf(
                RecommendCache,
                "putNextPageData firstPageCache[$tag] size=${data.size}"
            )
        }
        // Builds a new list: old accumulated items keep their order, and new items not already
        // contained (by equals) are appended. Example: old [a, b] plus new [b, c] gives [a, b, c].
        // The fresh list also ends any sharing set up by clearNextPageCacheExcept.
        val realData = mutableListOf<RecommandItem>()
        val oldData = pageCache[tag] ?: mutableListOf<RecommandItem>()
        if (oldData.size == 0) {
            realData.addAll(newData)
        } else {
            realData.addAll(oldData)
            newData.forEach {
                if (!realData.contains(it)) {
                    realData.add(it)
                }
            }
        }
        pageCache[tag] = realData
        Logger2.debugSelf(
            RecommendCache,
            "putNextPageData tag=$tag,newData size=${newData.size},oldData size=${oldData.size},firstCache size=${firstPageCache[tag]?.size},result size=${realData.size}"
        )
    }

    fun putNextPerformance(tag: String, performance: String) {
        Logger2.debugSelf(RecommendCache, "putNextPerformance,tag=$tag,performance=$performance")
        // Only the first performance recorded for a tag is remembered here;
        // clearNextPageCacheExcept restores nextPerformanceCache to it.
        if (firstPagePerformanceCache[tag] == null) {
            firstPagePerformanceCache[tag] = performance
        }
        nextPerformanceCache[tag] = performance
    }

    fun updateCollection(recommandItem: RecommandItem, wantCollect: Boolean) {
        Logger2.debugSelf(
            RecommendCache,
            "updateCollection,wantCollect=$wantCollect,name=${recommandItem.voiceInfo.name}"

        )
        // Collecting sets the flag and moves the item to the front of both collection lists; lists
        // that do not exist yet stay absent.
        if (wantCollect) {
            recommandItem.collect = true
            if (firstPageCache["TAG_COLLECTION"] != null && firstPageCache["TAG_COLLECTION"]?.contains(
                    recommandItem
                ) == true
            ) {
                firstPageCache["TAG_COLLECTION"]?.remove(recommandItem)
            }
            firstPageCache["TAG_COLLECTION"]?.add(0, recommandItem)
            if (pageCache["TAG_COLLECTION"] != null && pageCache["TAG_COLLECTION"]?.contains(
                    recommandItem
                ) == true
            ) {
                pageCache["TAG_COLLECTION"]?.remove(recommandItem)
            }
            pageCache["TAG_COLLECTION"]?.add(0, recommandItem)
        } else {
            // Uncollecting only clears the flag on the stored equal element, leaving it in the
            // lists until gcCollection filters it out.
            if (firstPageCache["TAG_COLLECTION"] != null && firstPageCache["TAG_COLLECTION"]?.contains(
                    recommandItem
                ) == true
            ) {
                // The stored element is looked up because an equal argument need not be the same
                // object.
                val rCollectionItem =
                    firstPageCache["TAG_COLLECTION"]?.firstOrNull { it == recommandItem }
                rCollectionItem?.collect = wantCollect
            }
            if (pageCache["TAG_COLLECTION"] != null && pageCache["TAG_COLLECTION"]?.contains(
                    recommandItem
                ) == true
            ) {
                val rCollectionItem =
                    pageCache["TAG_COLLECTION"]?.firstOrNull { it == recommandItem }
                rCollectionItem?.collect = wantCollect
            }
        }
    }

    fun updateHistoryCollection(
        voiceId: String,
        wantCollect: Boolean
    ) {
        // Goes through getCurrentTagData, so only the accumulated history list is updated when it
        // is non-empty, otherwise the first page; every item with this voiceId is flagged.
        getCurrentTagData("TAG_HISTORY").forEach {
            if (it.voiceInfo.voiceId == voiceId) {
                it.collect = wantCollect
            }
        }
    }

    fun updateSubscribe(recommandItem: RecommandItem, wantSubscribe: Boolean) {
        // Subscribing prepends the item when absent and unsubscribing removes it; both only touch
        // subscribe lists that already exist.
        if (wantSubscribe) {
            if (firstPageCache["TAG_SUBSCRIBE"] != null && firstPageCache["TAG_SUBSCRIBE"]?.contains(
                    recommandItem
                ) == false
            ) {
                firstPageCache["TAG_SUBSCRIBE"]?.add(0, recommandItem)
            }
            if (pageCache["TAG_SUBSCRIBE"] != null && pageCache["TAG_SUBSCRIBE"]?.contains(
                    recommandItem
                ) == false
            ) {
                pageCache["TAG_SUBSCRIBE"]?.add(0, recommandItem)
            }
        } else {
            if (firstPageCache["TAG_SUBSCRIBE"] != null && firstPageCache["TAG_SUBSCRIBE"]?.contains(
                    recommandItem
                ) == true
            ) {
                firstPageCache["TAG_SUBSCRIBE"]?.remove(recommandItem)
            }
            if (pageCache["TAG_SUBSCRIBE"] != null && pageCache["TAG_SUBSCRIBE"]?.contains(
                    recommandItem
                ) == true
            ) {
                pageCache["TAG_SUBSCRIBE"]?.remove(recommandItem)
            }
        }
    }
}
