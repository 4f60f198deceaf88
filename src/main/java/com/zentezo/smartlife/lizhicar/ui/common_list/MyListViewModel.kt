/*
 * Forwards list paging requests to a MainViewModel2 passed in on each call, and republishes each
 * request's success flag through two LiveData fields that the screen observes.
 */
package com.zentezo.smartlife.lizhicar.ui.common_list

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.ui.history_v2.HistoryV2ViewModel
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2

class MyListViewModel: BaseViewModel<ListRepository>() {

    //加载更多请求结果
    val loadMoreState = MutableLiveData<Boolean>()

    //刷新请求结果
    val refreshState = MutableLiveData<Boolean>()

    /**
     * Created on the first getHistoryViewModel call; every later call returns that same instance.
     */
    private val historyViewModel:Lazy<HistoryV2ViewModel>  = lazy { HistoryV2ViewModel() }

    fun getHistoryViewModel() : HistoryV2ViewModel {
        return historyViewModel.value
    }

    /**
     * Only the callback's first argument is used: true means the page loaded.
     */
    fun loadNextPage(mainViewModel2: MainViewModel2, tag:String, isLoadMore: Boolean) {
        mainViewModel2.loadNextPage(tag){ loadSuccess, _, _, _ ->
            if(isLoadMore)
                // LiveData.setValue must run on the main thread, so this callback has to be
                // delivered there.
                loadMoreState.value =loadSuccess
            else
                refreshState.value =loadSuccess
        }

    }
    fun refreshFirstPage(mainViewModel2: MainViewModel2,mTag:String) {
        mainViewModel2.refreshFirstPage(mTag){
            // A first-page refresh always reports through refreshState.
            refreshState.value = it
        }
    }
}
