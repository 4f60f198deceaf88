/*
 * Handles a successful user-info response by recording the login time, storing the user details in
 * LoginManager, publishing LoginManager's cached copy to userDetailLiveData, then reporting true
 * to the optional result callback.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Success callback for user info detail in main ViewModel
 */
class UserInfoDetailSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<UserInfoRespData>,
    private val model: MainViewModel2,
    private val result: ((Boolean) -> Unit)?
) : (UserInfoRespData?) -> Unit {
    override fun invoke(data: UserInfoRespData?) {
        Logger2.infoSelf(execute, "getUserInfo=" + data)
        // Written before the null check, so the time is stored even when the response has no data.
        execute.putMmkvValue("last_login_time", System.currentTimeMillis())
        // With null data nothing else changes and result is not called.
        data?.let {
            val userInfo = it.userInfo
            LoginManager.setUserDetail(userInfo)
            model.userDetailLiveData.value = LoginManager.cachedUserDetail
            result?.let {
                it.invoke(true)
            }
        }
    }
}
