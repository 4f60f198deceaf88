/*
 * Immutable user record holding a role code plus lizhiUid, name and portrait, compared by value.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class SimpleUser(
    val userRole: Int,
    val lizhiUid: Long,
    val name: String,
    val portrait: String)
