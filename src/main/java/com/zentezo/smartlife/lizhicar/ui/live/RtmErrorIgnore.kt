/*
 * Swallows RTM error codes and messages without logging or retrying.
 */
package com.zentezo.smartlife.lizhicar.ui.live

internal object RtmErrorIgnore : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
    }
}
