/*
 * Immutable payload giving a link's Int type, Long id and String name.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent10(
    val linkType: Int,
    val linkId: Long,
    val linkName: String
)
