/*
 * Payload with a single non-null String performanceId; value equality compares only that.
 */
package com.zentezo.smartlife.lizhicar.live.data

data class MsgContent13(
    val performanceId: String
)
