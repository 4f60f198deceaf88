package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 互动
 */
data class ShowNotePojo(
    val time:Int,
    val showNote: String?
)
