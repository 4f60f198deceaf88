/*
 * Loads the recommended tag list: any non-empty cached list is published at once, then the
 * repository is queried through quickLaunch. A fetched list is published and cached only if it
 * differs from the list cached when this view model was built. An empty result or a failure
 * schedules another requestTags five seconds later. Retries keep coming until a non-empty success
 * and stop when viewModelScope is cancelled. tagsLiveData.value must be set on the main thread,
 * which is why retries switch to Dispatchers.Main.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.cache.PreOptionCache
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryVM : BaseViewModel<LizhiRepository>() {

    val tagsLiveData = MutableLiveData<List<RecommandTag>>()
    /**
     * This snapshot is read once at construction and is not refreshed by saveTags.
     */
    val cachedTags: List<RecommandTag>? = PreOptionCache.loadTags()

    /**
     * Compares as a set against the snapshot: the order is ignored and equals is used. For
     * example, cache [A,B] and new [B,A] give false; a missing cache gives true.
     */
    fun isTagsChanged(newTags: List<RecommandTag>): Boolean {
        if (cachedTags.isNullOrEmpty()) {
            return true
        }
        if (newTags.size != cachedTags.size) {
            return true
        }
        for (tag in newTags) {
            if (!cachedTags.contains(tag)) {
                return true
            }
        }
        return false
    }

    fun requestTags() {
        //先从缓存中取部分数据
        val loadTags = PreOptionCache.loadTags()
        // Cached tags fill the grid before the network answers.
        if (loadTags != null && loadTags.size > 0) {
            tagsLiveData.value = loadTags
        }

        quickLaunch<List<RecommandTag>> {
            onSuccess {
                //没有数据时5秒后重新请求
                if (it.isNullOrEmpty()) {
                    // Only the retry is scheduled here; processing of this result carries on
                    // below.
                    viewModelScope.launch {
                        delay(5 * 1000)
                        withContext(Dispatchers.Main) {
                            requestTags()
                        }
                    }
                }
                it?.let { tags ->
                    val isTagsChanged = isTagsChanged(tags)
                    infoSelf("update=${isTagsChanged},size=${tags.size}")
                    //没有更新，避免重新刷新UI
                    if (!isTagsChanged) {
                        // An unchanged list skips both the UI update and the cache write.
                        return@onSuccess
                    }
                    tagsLiveData.value = tags
                }
                if (it != null) tagsLiveData.value = it
                // Reached when the result is null or has changed; the result is stored exactly as
                // received.
                PreOptionCache.saveTags(it)
                infoSelf("getRecommandTag success,size=${it?.size}")
            }
            onFail { e ->
                errorSelf("getRecommandTag,e=$e")
                // Falls back to the cache only if nothing is shown yet, so a visible list is not
                // overwritten.
                val isTagsEmpty = tagsLiveData.value.isNullOrEmpty()
                if (isTagsEmpty) {
                    tagsLiveData.value = PreOptionCache.loadTags()
                }
                // Retries five seconds after every failure, with no limit on the number of
                // attempts.
                viewModelScope.launch {
                    delay(5 * 1000)
                    withContext(Dispatchers.Main) {
                        requestTags()
                    }
                }
            }
            request { mRepository.getRecommendTags() }
        }
    }
}
