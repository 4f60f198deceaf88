package com.zentezo.smartlife.lizhicar.ui.live

/**
 * Adapts a login-success listener that takes a nullable step into a Boolean callback, reporting
 * true whatever step arrives.
 */
internal class LoginResultForwarder(private val result: (Boolean) -> Unit) : (Int?) -> Unit {
    override fun invoke(step: Int?) {
        result(true)
    }
}
