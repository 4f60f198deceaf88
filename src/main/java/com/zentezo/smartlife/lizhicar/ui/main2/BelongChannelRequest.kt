/*
 * Supplies the suspend request function for the belong-channel call, returning the ViewModel's
 * mRepository response for the user's channel as it is.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Request for belong channel in main ViewModel
 */
class BelongChannelRequest(
    private val model: MainViewModel2
) : suspend (CoroutineScope) -> IBaseResponse<UserChannel?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<UserChannel?> {
        return model.mRepository.getUserBelongChannel()
    }
}
