/*
 * Boolean callback object whose invoke ignores its argument and does nothing.
 */
package com.zentezo.smartlife.lizhicar.ui.login

private object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {}
}
