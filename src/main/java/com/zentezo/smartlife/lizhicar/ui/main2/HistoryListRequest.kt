/*
 * Loads one page of the current user's history by passing LoginManager.userId and the performance
 * value given at construction to the repository's getHistories.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.LoginManager
import kotlinx.coroutines.CoroutineScope

internal class HistoryListRequest(
    private val loader: NextPageLoader,
    private val performance: String,
) : suspend (CoroutineScope) -> IBaseResponse<PageInfo<List<HistoryItem>>> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<PageInfo<List<HistoryItem>>> {
        // LoginManager.userId is read when the request runs, not when this object is built.
        return loader.mRepository.getHistories(LoginManager.userId, performance)
    }
}
