/*
 * Describes one live session whose identity rests only on channelId, so copies with different
 * titles, counts or lists still compare equal.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class LiveData(
    var channelId: String = "",
    var title: String = "",
    val startTime: Long = 0,
    val endTime: Long = 0,
    val timeStr: String = "",
    var status: Int = 0,
    var anchorCount: Int = 0,
    var userCount: Int = 0,
    var anchorList: List<Anchor>? = null,
    val appointmentCount: Int = 0,//预约观众数
    var appointmentStatus: Int = 0,//预约状态（0：已预约；1：未预约）
    val isCreator: Int = 0,//是否为主播（0：主播；1：观众）
    var podcastInfo: PodCast? = null,//播客（社区）账号信息
    val extraData: LiveExtra? = null,
)
{
    /**
     * Status 0, which is also the default, counts as living; any other value does not.
     */
    val isLiving: Boolean
        get() = status == 0

    /**
     * Replaces the generated all-field equality, so two entries with the same channelId but
     * different userCount are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is LiveData) {
            channelId == other.channelId
        } else {
            super.equals(other)
        }
    }

    /**
     * Hashes channelId alone, which keeps it consistent with equals for sets and map keys.
     */
    override fun hashCode(): Int {
        return channelId.hashCode()
    }
}
