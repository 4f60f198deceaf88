/*
 * Holds a keep-alive reply in which both status and kickOff may be null.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class KeepAliveInfo(
    val status: Int?,
    val kickOff: Boolean?
)
