/*
 * Holds channelId and status as strings, unlike UserChannel's Long channelId.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class ReservationParams(
    val channelId: String,
    val status: String
)
