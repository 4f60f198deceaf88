/*
 * Holds voice, podcast and channel ids with activity, button and title text; only the three ids
 * are var and can be reassigned.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * The nullable image, content and joined texts default to empty strings.
 */
data class ExtraData constructor(
    /**
     *  虚拟专辑id
     */
    var voiceId: String,
    /**
     *  音频id（节目）
     */
    var podcastId: String,
    /**
     *  频道id
     */
    var channelId: String,

    val activityId : String,

    val batch : String,

    /**
     * 静态配置
     */
    val image : String? = "",

    val content : String? = "",

    val btnDesc : String,

    val btnDescLogged : String,

    val title : String,

    val hasJoined : Boolean,

    val joinedTitle : String? = "",

    val joinedContent : String? = ""
)
