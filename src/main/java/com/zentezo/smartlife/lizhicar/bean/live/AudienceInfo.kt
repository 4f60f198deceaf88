/*
 * Immutable record of one audience member: uid, portrait and display name.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class AudienceInfo(
    val lizhiUid: String,
    val portrait: String,
    val name:String,
)
