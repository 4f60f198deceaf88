/*
 * Pairs a card type and its LiveData with a report JSON string.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class LiveFeed(
    val cardType: Int,
    val liveData: LiveData,
    val reportJson: String
)
