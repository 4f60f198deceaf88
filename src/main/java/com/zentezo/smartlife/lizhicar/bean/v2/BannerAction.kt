/*
 * Describes where a banner click leads, as a numeric type code plus optional extra data, and sorts
 * that code into live, program-player or operational-event groups.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class BannerAction(
    val type: Int,
    val extraData: ExtraData?
) {
    companion object {
        const val TYPE_LIVE_TAB = 19 //进入直播间tab bar最右侧
        const val TYPE_LIVE_PRE = 21 //进入直播间预约，开播时提醒用户
        const val TYPE_LIVE_PRE_2 = 22 //进入直播间预告

        const val TYPE_LIVING = 19
        const val TYPE_PLAYER_VOICE_DETAIL = 12//节目详情页
        const val TYPE_PLAYER = 14 //电台播放页

        const val TYPE_OPERATIONAL_EVENT = 1010 //运营活动
    }

    /*判断是否为直播类型*/
    fun isLiveAction(): Boolean {
        // Codes 19, 21 and 22 count as live; 19 is both TYPE_LIVE_TAB and TYPE_LIVING.
        return type == TYPE_LIVE_TAB || type == TYPE_LIVE_PRE || type == TYPE_LIVE_PRE_2 || type == TYPE_LIVING
    }

    /*判断是否为节目类型*/
    fun isPlayerAction(): Boolean {
        return type == TYPE_PLAYER || type == TYPE_PLAYER_VOICE_DETAIL
    }

    fun isOperationalAction(): Boolean {
        return type == TYPE_OPERATIONAL_EVENT
    }
}
