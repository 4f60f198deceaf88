/*
 * Carries an extra block with a type code, an icon string and two text fields.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class LiveExtra(
    val type: Int,
    val icon: String,
    val words1: String,
    val words2: String,
)
