/*
 * Carries a single integer count as a data class with value equality.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class NewVoiceCount(
    /**
     * 最新课程个数，数字徽标
     */
    val newVoiceCount: Int
)
