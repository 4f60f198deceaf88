/*
 * Immutable payload pairing a needRefreshToken flag with one non-null SimpleUser.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent1(
    val needRefreshToken: Boolean,
    val simpleUser: SimpleUser
)
