package com.zentezo.smartlife.lizhicar.bean

/**
 * 标签
 */
data class Tag(
    val name: String,
    val url: String,
)
