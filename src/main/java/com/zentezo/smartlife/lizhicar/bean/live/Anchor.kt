/*
 * Immutable record of one anchor: id, name, band and portrait string.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class Anchor(
    val id: String,
    val name: String,
    val band: String, //队伍
    val portrait: String,
)
