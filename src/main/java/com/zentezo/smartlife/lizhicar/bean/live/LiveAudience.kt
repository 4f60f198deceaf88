/*
 * Pairs a list of audience entries with a total count kept as its own field.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class LiveAudience(
    val audienceList: List<AudienceInfo>,
    val totalAudienceCount: Int,
)
