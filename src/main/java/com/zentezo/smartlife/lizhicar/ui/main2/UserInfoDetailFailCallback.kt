/*
 * Logs a failed user-info request as an error via Logger2; unlike the version failure path, it
 * leaves all ViewModel state untouched.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Fail callback for user info detail in main ViewModel
 */
class UserInfoDetailFailCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<UserInfoRespData>
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "getUserInfo:" + it)
    }
}
