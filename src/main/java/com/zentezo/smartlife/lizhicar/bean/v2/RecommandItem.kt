/*
 * A row in a list of recommendations, linking a podcast to one of its voices. A multi-type adapter
 * picks the row's layout from its type. Two rows are equal when their voice and podcast ids match.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RecommandItem(
    val podcastId: String,
    var name: String,
    var coverFile: String,
    var shortIntro: String,
    val intro: String,
    var voiceInfo: VoiceInfoPojo,
    val isFollow: Boolean = false,
    val totalNum: Int = 0,
    var collect: Boolean = false,
    var type: Int = TYPE_VOICE,
    var title: String = name,
    var subTitle: String = voiceInfo.name
) : MultiItemEntity {
    companion object {
        val TYPE_VOICE = 1
        val TYPE_HOT_PODCAST = 2
        val TYPE_FAKE_DATA = 3
    }

    override val itemType: Int
        get() = type

    /**
     * Only voiceId and podcastId count, so rows that differ in name, collect or type still match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is RecommandItem)
            other.voiceInfo.voiceId == voiceInfo.voiceId && other.podcastId == podcastId
        else false
    }

    override fun hashCode(): Int {
        return 31 * voiceInfo.voiceId.hashCode() + podcastId.hashCode()
    }

    /**
     * Uses the podcast cover when the voice's cover string is empty.
     */
    fun getVoiceCover() = if (voiceInfo.coverFile.isEmpty()) coverFile else voiceInfo.coverFile
    fun isNotFree() = voiceInfo.type != 0
}
