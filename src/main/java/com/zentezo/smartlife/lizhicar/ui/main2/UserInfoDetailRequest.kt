/*
 * Builds the suspend request for user details: the user id is read from LoginManager each time the
 * request runs, not when this object is built, and that user's info is fetched from mRepository.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import kotlinx.coroutines.CoroutineScope

/**
 * Request for user info detail in main ViewModel
 */
class UserInfoDetailRequest(
    private val model: MainViewModel2
) : suspend (CoroutineScope) -> IBaseResponse<UserInfoRespData?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<UserInfoRespData?> {
        val userId = LoginManager.userId
        return model.mRepository.getUserInfo(userId)
    }
}
