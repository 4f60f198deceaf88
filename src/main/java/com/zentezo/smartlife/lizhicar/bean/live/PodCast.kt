/*
 * Pairs a string id with a name, both non-null strings.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class PodCast(
    val id: String,
    val name: String
)
