/*
 * Holds the LiveData a category detail screen observes and hands page loads for a tag to
 * MainViewModel2.loadNextPage. The load callback only reports success, into loadMore or loading;
 * recommandItems is filled from outside, by RequestCategoryDetailCallback.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2

class CategoryDetailVM: BaseViewModel<LizhiRepository>() {


    val recommandItems = MutableLiveData<List<RecommandItem>>()

    val loadMore = MutableLiveData<Boolean>()

    val loading = MutableLiveData<Boolean>()

    fun loadNextPage(mainViewModel2: MainViewModel2, tag: String, isLoadMore: Boolean) {
        // The returned list and performance are dropped here, so an observer learns only whether
        // the load worked, and the isLoadMore flag decides which LiveData gets told.
        mainViewModel2.loadNextPage(tag) { successful: Boolean, result: List<RecommandItem>?, tag: String, performance: String ->
            if(isLoadMore) {
                loadMore.value = successful
            }else {
                loading.value = successful
            }
        }
    }
}
