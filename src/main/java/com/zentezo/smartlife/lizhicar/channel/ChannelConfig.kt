package com.zentezo.smartlife.lizhicar.channel

/**
 * Only the first eight fields are required. The spacing fields default to 40, 40, 88 and 80,
 * screenTopRightMargen to 0, horizontalOffset to a CornerOffset with its own defaults, and the
 * channel, panelMargin and layoutConfig spacings to 0 dp.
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

    /**
     * 渠道 logo 的间距(dp)
     */
    val channel: ChannelStyle = ChannelStyle(),

    /**
     * 面板(历史列表等)的边距(dp)
     */
    val panelMargin: PanelMargin = PanelMargin(),

    /**
     * 播放器等布局的间距(dp)
     */
    private val layoutConfig: LayoutConfig = LayoutConfig(),

    ) {

    fun getLayoutConfig(): LayoutConfig = layoutConfig

    /**
     * 弹窗距离顶部的额外偏移(px):屏幕右上角margin
     */
    fun topOffset(): Int = screenTopRightMargen

    /**
     * 左侧的额外内边距(px):横屏左侧扩张的距离
     */
    fun leftPadding(): Int = horizontalOffset.left

    /**
     * 弹窗宽度的偏移(px):横屏左右两侧扩张的距离之和
     */
    fun dialogWidthOffset(): Int = horizontalOffset.left + horizontalOffset.right
}

/**
 * 左右两侧各扩张的距离
 */
data class CornerOffset(val left: Int = 0, val right: Int = 0)

/**
 * 渠道 logo 的间距
 */
data class ChannelStyle(val logoMarginDp: Float = 0f)

/**
 * 面板的边距
 */
data class PanelMargin(val marginEnd: Float = 0f)

/**
 * 布局的间距
 */
class LayoutConfig(private val miniPlayerPaddingEnd: Float = 0f) {
    fun getMiniPlayerPaddingEnd(): Float = miniPlayerPaddingEnd
}
