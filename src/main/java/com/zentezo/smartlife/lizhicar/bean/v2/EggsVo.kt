/*
 * Immutable value pairing a content string with a time string.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class EggsVo(
    /**
     * 内容
     */
    val content: String,
    /**
     * 时间
     */
    val time: String
)
