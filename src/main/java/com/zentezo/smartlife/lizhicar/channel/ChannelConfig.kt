package com.zentezo.smartlife.lizhicar.channel

/**
 * Only the first eight fields are required. The spacing fields default to 40, 40, 88 and 80,
 * screenTopRightMargen to 0, and horizontalOffset to a CornerOffset with its own defaults.
 */
data class ChannelConfig(
    /**
     * 平台标识
     */
    val platformName: String,

    /**
     * 渠道标识
     */
    val headerChannel: String,

    /**
     * cobubMarketKey 值
     */
    val cobubMarketKey: String,

    /**
     * cobubChannelId 值
     */
    val cobubChannelId: String,

    /**
     * 安全距离:左控件距离左边的距离
     */
    val letMarginDp: Int,

    /**
     * 安全距离:上下控件距离顶部的距离
     */
    val topMargiDp: Int,

    /**
     * 屏幕宽度
     */
    val screenWidth: Int,

    /**
     * 屏幕高度
     */
    val screenHeight: Int,

    /**
     * 首页/最近中间控件需要向左等距往左偏移(扩充空白区域)
     */
    val mainLeftSpaceWidth: Int = 40,

    /**
     * 首页/最近中间控件需要向左等距往右偏移(扩充空白区域)
     */
    val mainCenterSpaceWidth: Int = 40,

    /**
     * 首页/最近左边控件需要向左等距往右偏移(扩充空白区域)
     */
    val mainRightSpaceWidth: Int = 88,

    /**
     * 副屏控件需要向左等距往右偏移(扩充空白区域)
     */
    val secondScreenSpaceWidth: Int = 80,

    /**
     * 屏幕右上角margin
     */
    val screenTopRightMargen: Int = 0,

    /**
     * 横屏东部屏幕左右各扩张控件的距离
     */
    val horizontalOffset: CornerOffset = CornerOffset(),

    /**
     * 底部区域/播放器高度的偏移(px)
     */
    val heightOffset: Int = 0,

    /**
     * 侧边栏宽度的偏移(dp)
     */
    val sideMenuOffset: Int = 0,

    ) {
}

/**
 * 左右两侧各扩张的距离
 */
data class CornerOffset(val left: Int = 0, val right: Int = 0)
