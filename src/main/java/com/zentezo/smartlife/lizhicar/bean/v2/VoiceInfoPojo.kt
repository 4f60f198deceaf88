/*
 * Holds the details of one voice, including its authors, comments, show notes, stats and the
 * user's relation to it. The mark and follow getters report false unless LoginManager.isLoggedIn
 * is true, whatever the stored flags hold. shouldPay combines the voice's type with
 * userVoiceRelation.hadBuy.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

import com.zentezo.smartlife.lizhicar.LoginManager

data class VoiceInfoPojo(
    var voiceId: String = "",
    var status: Int = 0,
    var isMark: Boolean = false,
    var isFollow: Boolean = false,
    var playNum: Int = 0,
    var type: Int = 0,
    var name: String = "",
    var coverFile: String = "",
    var duration: String = "",
    var createTime: String = "",
    var createTimeStr: String = "",
    var authors: MutableList<AuthorPojo> = mutableListOf(),
    var voiceStat: VoiceStatInfoPojo? = null,
    var voiceTrack: VoiceTrackInfoPojo? = null,
    var comments: MutableList<CommentPojo> = mutableListOf(),
    var showNotes: MutableList<ShowNotePojo> = mutableListOf(),
    var podcastInfo: PodcastInfoPojo? = null,
    var userVoiceRelation: UserVoiceRelationPojo? = null
) {
    /**
     * 收藏状态 (未登录时为 false)
     */
    fun getIsMark(): Boolean {
        return if (LoginManager.isLoggedIn) isMark else false
    }

    /**
     * 关注状态 (未登录时为 false)
     */
    fun getIsFollow(): Boolean {
        return if (LoginManager.isLoggedIn) isFollow else false
    }


    fun isNotFree(): Boolean {
        // Only type 0 counts as free; any other value, including a negative one, makes the voice
        // not free.
        return type != 0
    }

    /**
     * 是否需要付费
     */
    fun shouldPay(): Boolean = userVoiceRelation?.let {
        // Yields false when userVoiceRelation is null, even for a non-free voice; type 1 with
        // hadBuy false gives true.
        isNotFree() && !it.hadBuy
    } ?: false

}
