package com.zentezo.smartlife.lizhicar.bean.live

data class LiveInfo(
    val id: Long,  //房间id
    val podcastName: String,  //主播名称
    val cover: String,      //封面
    val status: Int,        //直播状态
    val title: String, //直播间标题
    val type: Int,          //直播类型
    val linkId: Long,          //关联ID
    val linkType: Int,     //关联类型
    val linkName: String,    //关联名称
    val linkCover: String,    //关联封面
    val creatorId: Long,      //创建人id
    val startTime: Long,     //开始时间
    val endTime: Long,      //结束时间
    val rtmToken: String = "",     //rtm token
    val rtcToken: String = "",     //rtc token
    val doreUid: Long,      //uid
    val permission: Int,    //权限
    val doreAppId: String,  //appid
    val broadcast: List<Long>? = null,  //可上麦发言的用户id
    val userCount: Int = 0,  //在线人数
    val anchorList: List<Anchor>? = null  //台前主播列表
) {
    /**
     * Two rooms are equal when their ids match, so a copy with a changed status or token still
     * equals the original. Any other type falls back to identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other is LiveInfo) {
            return other.id == id
        }
        return super.equals(other)
    }

    // 与 equals 保持一致，只按房间 id 计算
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
