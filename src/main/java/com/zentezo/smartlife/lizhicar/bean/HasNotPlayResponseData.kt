/*
 * Pairs a radio id with its notPlay flag in one immutable value.
 */
package com.zentezo.smartlife.lizhicar.bean

data class HasNotPlayResponseData(
    val radioId: Long,
    val notPlay: Boolean

)
