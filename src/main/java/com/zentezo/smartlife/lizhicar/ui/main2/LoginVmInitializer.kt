/*
 * Factory function object returning a new LoginVm on each invocation.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.ui.login.LoginVm

internal object LoginVmInitializer : () -> LoginVm {
    override fun invoke(): LoginVm {
       return LoginVm()
    }
}
