/*
 * Turns MainViewModel2's page loading into two LiveData results for the play list dialog, keeping
 * first loads apart from load-more.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class PlayListVM : BaseViewModel<LizhiRepository>() {

    val loadMoreResult = MutableLiveData<Boolean>()
    val refreshResult = MutableLiveData<Boolean>()

    /**
     * 加载下一页列表
     * @param tag 标签
     * @param isLoadMore 是否加载更多
     */
    fun loadNextPage(mainViewModel2:MainViewModel2,tag: String, isLoadMore: Boolean) {
       // A first load with cached data for the current tag skips fetching and reports success at
       // once.
       if (!isLoadMore && RecommendCache.getCurrentTagData(mainViewModel2.mCurrentPlayingTag).isNotEmpty()){
           refreshResult.value = true
           return
       }
        // The success flag goes to loadMoreResult or refreshResult depending on isLoadMore. The
        // data passed back is ignored because observers read the cache.
        mainViewModel2.loadNextPage(tag, result = { success, data, tag, _ ->
            if (isLoadMore) {
                loadMoreResult.value = success
            } else {
                refreshResult.value = success
            }

        })
    }
}
