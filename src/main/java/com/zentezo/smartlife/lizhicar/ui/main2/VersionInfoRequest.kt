/*
 * Supplies the suspend call for version info, fetched through the ViewModel's mListRepository
 * rather than the mRepository used by the user and channel requests.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import kotlinx.coroutines.CoroutineScope

/**
 * Request for version info in main ViewModel
 */
class VersionInfoRequest(
    private val model: MainViewModel2
) : suspend (CoroutineScope) -> IBaseResponse<Version?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<Version?> {
        return model.mListRepository.getVersionInfo2()
    }
}
