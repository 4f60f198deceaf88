/*
 * Immutable value pairing a user id with name and portrait, compared by field values.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class RtcUser(val userId: Long, val name: String, val portrait: String)
