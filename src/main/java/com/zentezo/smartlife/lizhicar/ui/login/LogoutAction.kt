/*
 * Holds the request setup for LoginVm.logout as a function object. It registers a success handler
 * that clears the LoginManager session and posts true to logoutState, then a failure handler that
 * posts false and the message as a toast, and finally the logout2 request.
 */
package com.zentezo.smartlife.lizhicar.ui.login

import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.network.api2.LoginRepository

internal class LogoutAction(
        private val vm: LoginVm
) : (BaseViewModel<LoginRepository>.Execute<String>) -> Unit {
    override fun invoke(execute: BaseViewModel<LoginRepository>.Execute<String>) {
        execute.onSuccess {
            LoginManager.logout()
            vm.logoutState.value = true
        }
        execute.onFail { msg ->
            vm.logoutState.value = false
            vm.mErrorToastMsg.value = msg
        }
        // The login timestamp is read when the request runs, not when this action is built.
        execute.request { vm.mRepository.logout2(LoginManager.loginTimestamp) }
    }
}
