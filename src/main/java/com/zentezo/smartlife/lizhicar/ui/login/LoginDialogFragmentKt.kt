/*
 * Opens the login dialog from a fragment or an activity, keeping at most one visible at a time
 * under the tag "loginDialog". Through checkLogin, a fragment learns whether a login has just
 * succeeded.
 */
package com.zentezo.smartlife.lizhicar.ui.login

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.ext.warnSelf

/**
 * 对fragment的拓展，简化检查登录态相关逻辑
 */
fun Fragment.checkLogin(result: (ret: Boolean) -> Unit) {
    // If the user is already logged in, the result is false and no dialog appears. Otherwise the
    // result becomes true only when login succeeds, and a cancel never calls it.
    if (LoginManager.isLoggedIn) {
        result(false)
    } else {
        // 登录显示弹窗
        showIfNotNull("请先登录")
        activity?.showLoginDialog {
            it.setOnLoginSuccess(
                {
                    result(true)
                }
            )
        }
    }
}
fun FragmentActivity.showLoginDialog(config: ((fragment: LoginDialogFragment) -> Unit)? = null) {
    // 检查是否已经有一个登录对话框在显示
    val tag = "loginDialog"
    // Only an existing dialog that is visible blocks a new one; one that is absent or not visible
    // is replaced by a fresh instance.
    val oldFragment = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    if (oldFragment?.isVisible == true) {
        // 如果对话框已经存在并且正在显示，则直接返回，不再弹出新的对话框
        warnSelf("showLoginDialog oldFragment not null,ignore")
        return
    }
    val loginDialogFragment = LoginDialogFragment.create()
    // Runs before show, so callbacks are in place before the dialog's view is created.
    config?.invoke(loginDialogFragment)
    loginDialogFragment.show(
        supportFragmentManager,
        tag
    )
}
