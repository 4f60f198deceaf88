/*
 * Centralizes channel-dependent UI values: margins, heights, widths, panel animations, colors,
 * layout IDs and empty-state texts, chosen by querying ChannelManager for the active channel. Most
 * sizing methods first pick dp numbers per channel, then either read pixel dimension resources on
 * HarmonyOS channels or convert those numbers with AutoSizeUtils.dp2px on the rest. The object
 * keeps no state, so every call rereads the channel and follows whatever ChannelManager reports at
 * that moment. Methods with a nullable Context use it only for conversion or resource lookup,
 * while methods without one fall back to MainApplication.getContext().
 */
package com.zentezo.smartlife.lizhicar.utils

import android.content.Context
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.view.GridSpacingDecoration
import com.zentezo.smartlife.lzbk.car.R
import me.jessyan.autosize.utils.AutoSizeUtils

object ViewLayoutProvider {

    /**
     * Fields are nullable because the HarmonyOS branches use safe calls on a nullable Context, so
     * a null context yields null left/right (and sometimes top/bottom) instead of throwing;
     * callers must handle null.
     */
    data class RectParams(
        val left: Int?,
        val top: Int?,
        val right: Int?,
        val bottom: Int?
    )

    /**
     * The result is a plain number with no dp2px conversion, unlike the other size getters here,
     * and only the exact signature "lixiang" selects 196.
     */
    fun getSidebarWidth(): Int {
        // 侧边栏宽度差异化处理
        return if (ChannelManager.getChannelSignature() == "lixiang") {
            196 // 理想专用宽度
        } else {
            152 // 其他渠道宽度
        }
    }


    /**
     * On HarmonyOS the margins come from dimension resources already in pixels, and on other
     * channels from 28/26 dp converted per device; top and bottom are always 0.
     */
    fun getItemMargins(context: Context?): RectParams {
        return if (ChannelManager.isHwHarmony()) {
            val left = context?.resources?.getDimension(R.dimen.qb_px_26)?.toInt()
            val top = 0
            val right = context?.resources?.getDimension(R.dimen.qb_px_12)?.toInt()
            val bottom = 0
            RectParams(left, top, right, bottom)
        } else {
            val left = AutoSizeUtils.dp2px(context, 28f)
            val top = 0
            val right = AutoSizeUtils.dp2px(context, 26f)
            val bottom = 0
            RectParams(left, top, right, bottom)
        }
    }

    /**
     * The channel-specific pair is only consumed by the non-HarmonyOS branch; a HarmonyOS channel
     * ignores it and always reads qb_px_36 and qb_px_26.
     */
    fun getHeaderMargins(context: Context?): RectParams {
        val (left, top) =
        if (ChannelManager.isLixiang()) {
            36f to 40f
        } else {
            34f to 32f
        }
        return if (ChannelManager.isHwHarmony()) {
            val leftMargin = context?.resources?.getDimension(R.dimen.qb_px_36)?.toInt()
            val topMargin = 0
            val rightMargin = context?.resources?.getDimension(R.dimen.qb_px_26)?.toInt()
            val bottomMargin = 0
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            val leftMargin = AutoSizeUtils.dp2px(context, left)
            val topMargin = 0
            val rightMargin = AutoSizeUtils.dp2px(context, top)
            val bottomMargin = 0
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * Destructuring a List uses component1..component4, so each branch must supply at least four
     * values or the destructuring throws at runtime.
     */
    fun getCardMargins(context: Context?): RectParams {
        val (left, top, right, bottom) =
        if (ChannelManager.isLixiang()) {
            listOf(0F, 0F, 20F, 20F)  // 左:0, 上:0, 右:20, 下:20
        } else {
            listOf(26f, 12f, 12f, 26f)
        }
        // The HarmonyOS resources mirror the non-Lixiang dp set (26, 12, 12, 26), so this branch
        // is chosen over the Lixiang numbers whenever isHwHarmony is true.
        return if (ChannelManager.isHwHarmony()) {
            val leftMargin = context?.resources?.getDimension(R.dimen.qb_px_26)?.toInt()
            val topMargin = context?.resources?.getDimension(R.dimen.qb_px_12)?.toInt()
            val rightMargin = context?.resources?.getDimension(R.dimen.qb_px_12)?.toInt()
            val bottomMargin = context?.resources?.getDimension(R.dimen.qb_px_26)?.toInt()
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            val leftMargin = AutoSizeUtils.dp2px(context, left)
            val topMargin = AutoSizeUtils.dp2px(context, top)
            val rightMargin = AutoSizeUtils.dp2px(context, right)
            val bottomMargin = AutoSizeUtils.dp2px(context, bottom)
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * Both values of the pair feed left and right margins (48 dp for Lixiang, 40 dp otherwise);
     * top and bottom stay 0.
     */
    fun getIconMargins(context: Context?): RectParams {
        val (left, top) =
        if (ChannelManager.isLixiang()) {
            // 理想渠道：图标间距(dp) - 可单独设置
            48f to 48f
        } else {
            40f to 40f
        }
        return if (ChannelManager.isHwHarmony()) {
            val leftMargin = context?.resources?.getDimension(R.dimen.qb_px_40)?.toInt()
            val topMargin = 0
            val rightMargin = context?.resources?.getDimension(R.dimen.qb_px_40)?.toInt()
            val bottomMargin = 0
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            val leftMargin = AutoSizeUtils.dp2px(context, left)
            val topMargin = 0
            val rightMargin = AutoSizeUtils.dp2px(context, top)
            val bottomMargin = 0
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * type only matters for Lixiang: for example type 2 gives left 60, top 40, right 60 dp, type 3
     * gives 59, 40, 40, and any unlisted type, such as 7, falls to 40 on all three sides.
     */
    fun getGridMargins(context: Context?, type: Int = 0): RectParams {
        val (left, top, right) =
            if (ChannelManager.isLixiang()) {
                // 理想渠道：网格间距(dp) - 可单独设置
                when (type) {
                    0 -> Triple(0f, 80f, 60f)    // 左,上,右
                    1, 2 -> Triple(60f, 40f, 60f)
                    3 -> Triple(59f, 40f, 40f)
                    else -> Triple(40f, 40f, 40f)
                }
            } else {
                Triple(40f, 40f, 40f)
            }
        // The bottom margin is fixed at 4 dp for every channel and type.
        val bottom = 4f
        // The HarmonyOS branch ignores both the Lixiang check and type, always returning the
        // qb_px_40 and qb_px_4 resources.
        return if (ChannelManager.isHwHarmony()) {
            val leftMargin = context?.resources?.getDimension(R.dimen.qb_px_40)?.toInt()
            val topMargin = context?.resources?.getDimension(R.dimen.qb_px_40)?.toInt()
            val rightMargin = context?.resources?.getDimension(R.dimen.qb_px_40)?.toInt()
            val bottomMargin = context?.resources?.getDimension(R.dimen.qb_px_4)?.toInt()
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            val leftMargin = AutoSizeUtils.dp2px(context, left)
            val topMargin = AutoSizeUtils.dp2px(context, top)
            val rightMargin = AutoSizeUtils.dp2px(context, right)
            val bottomMargin = AutoSizeUtils.dp2px(context, bottom)
            RectParams(leftMargin, topMargin, rightMargin, bottomMargin)
        }
    }

    /**
     * 面板动画：根据渠道选择进入/退出动画效果
     *
     * 天机ME5、小鹏G3、platform_type3渠道使用底部进入退出动画
     * 其他渠道使用左右滑动动画
     *
     * @return 动画资源ID
     */
    fun getExitAnimation(): Int = if (ChannelManager.isTianjiMe5() || ChannelManager.isXpG3() || ChannelManager.isPlatformType3()) {
        R.anim.anim_bottom_out_scale // 底部缩小退出
    } else{
        R.anim.anim_left_out // 其他渠道：左侧滑出
    }

    /**
     * Uses the same channel condition as getExitAnimation, so an enter/exit pair always matches;
     * changing one condition without the other would mix bottom and left animations.
     */
    fun getEnterAnimation(): Int = if (ChannelManager.isTianjiMe5() || ChannelManager.isXpG3() || ChannelManager.isPlatformType3()) {
        R.anim.anim_bottom_in // 底部进入
    } else{
        R.anim.anim_left_in // 其他渠道：左侧滑入
    }

    /**
     * 底部区域高度：根据渠道返回适当高度
     *
     * 理想渠道使用固定高度(dp)，鸿蒙渠道使用尺寸资源，其他渠道加上渠道配置的高度偏移
     *
     * @param context 上下文对象
     * @return 总高度(px)
     */
    fun getBottomBarHeight(context: Context?): Int = if (ChannelManager.isLixiang()) {
        // Lixiang is tested before HarmonyOS, so a channel reporting both gets this 940 dp height.
        AutoSizeUtils.dp2px(context, 940f)
    } else if (ChannelManager.isHwHarmony()) {
        // The !! makes a non-null context a precondition on HarmonyOS; a null context throws
        // NullPointerException, and no heightOffset is added here.
        context?.resources?.getDimension(R.dimen.qb_px_244)?.toInt()!!
    } else {
        // heightOffset is added after conversion, so it counts as raw pixels: with an offset of 20
        // the result is dp2px(244) + 20.
        AutoSizeUtils.dp2px(context, 244f) + ChannelManager.getChannelConfig().heightOffset
    }

    /**
     * 播放器高度：根据渠道返回对应容器高度
     *
     * 各渠道使用各自的固定高度(dp)，再统一加上渠道配置的高度偏移
     *
     * @param context 上下文对象
     * @return 播放器区域高度
     */
    fun getPlayerHeight(context: Context?): Int = (if (ChannelManager.isLixiang()) {
        // The parentheses around the if chain make heightOffset apply to every branch, including
        // Lixiang and HarmonyOS, unlike getBottomBarHeight.
        AutoSizeUtils.dp2px(context, 1141f)
    } else if (ChannelManager.isHwHarmony()) {
        AutoSizeUtils.dp2px(context, 640f)
    } else {
        AutoSizeUtils.dp2px(context, 950f)
    }) + ChannelManager.getChannelConfig().heightOffset

    /**
     * 面板高度：根据渠道返回对应面板高度
     *
     * 理想渠道使用固定高度(dp)，鸿蒙渠道使用尺寸资源，其他渠道使用默认高度
     *
     * @param context 上下文对象
     * @return 面板区域高度
     */
    fun getPanelHeight(context: Context?): Int = if (ChannelManager.isLixiang()) {
        AutoSizeUtils.dp2px(context, 570f)
    } else if (ChannelManager.isHwHarmony()) {
        // A null context on a HarmonyOS channel throws here, while the other branches pass the
        // nullable context straight to dp2px.
        context?.resources?.getDimension(R.dimen.qb_px_408)?.toInt()!!
    } else {
        AutoSizeUtils.dp2px(context, 408f)
    }

    /**
     * 项目间距：根据渠道和大小类型返回间距值
     *
     * 理想渠道统一使用80的间距，其他渠道区分大/小尺寸界面
     *
     * @param isLarge 是否为大尺寸界面
     * @return 间距值
     */
    fun getItemSpacing(isLarge: Boolean): Float {
        // Uses the application context rather than a caller-supplied one, so this method takes no
        // Context parameter.
        val application = MainApplication.getContext()
        return if (ChannelManager.isLixiang()) {
            // The Lixiang and default branches return unconverted numbers, whereas the HarmonyOS
            // branch returns a pixel value from resources, so callers receive mixed units
            // depending on channel.
            80F  // 理想渠道统一使用80的间距
        } else if (ChannelManager.isHwHarmony()) {
            if (isLarge) application?.resources?.getDimension(R.dimen.qb_px_56)!!
            else application?.resources?.getDimension(R.dimen.qb_px_72)!!
        } else {
            if (isLarge) 56F else 72F
        }
    }

    /**
     * 侧边栏宽度：根据渠道和车型配置返回对应宽度
     *
     * 广汽渠道的code50车型在104基础上额外加宽，其他情况保持104
     *
     * @return 侧边栏宽度(dp转px)
     */
    fun getSideMenuWidth(): Int = if (ChannelManager.isGq()) {
        // For a GQ code50 vehicle the width is sideMenuOffset + 104 + 10 dp before conversion; for
        // example an offset of 6 gives dp2px of 120 dp.
        if (VehicleConfigs.isVehicleCode50()) {
            // code50车型侧边栏额外加宽
            val baseWidth = 104f
            val increaseWidth = 10f
            val newWidth = ChannelManager.getChannelConfig().sideMenuOffset + baseWidth + increaseWidth
            AutoSizeUtils.dp2px(MainApplication.getContext(), newWidth)
        } else {
            AutoSizeUtils.dp2px(MainApplication.getContext(), 104f)
        }
    } else if (ChannelManager.isHwHarmony()) {
        // If the application context is null, the elvis operator returns 104 as raw pixels instead
        // of a converted value.
        MainApplication.getContext()?.resources?.getDimension(R.dimen.qb_px_104)?.toInt() ?: 104
    } else {
        AutoSizeUtils.dp2px(MainApplication.getContext(), 104f)
    }

    fun getRecommendDialogLayout(): Int = R.layout.dialog_recommend_for_new
    fun getEmptyViewLayout(): Int {
        // 各渠道目前共用同一布局
        ChannelManager.getChannelSignature()
        return R.layout.layout_empty_view_v2_5
    }
    /**
     * Matching is by exact tag string; category and playlist share one text, and any unknown or
     * misspelled tag gets the generic "no data" text.
     */
    fun getEmptyText(tag: String): String = when (tag) {
        "TAG_CATEGORY",
        "TAG_PLAY_LIST" -> "暂无节目"
        "COMMENT" -> "暂无评论"
        "TAG_SUBSCRIBE" -> "还没有订阅任何播客"
        "TAG_COLLECTION" -> "听到喜欢的单集点击爱心收藏到这里"
        "TAG_LIVE" -> "暂无直播"
        "TAG_RESERVATION" -> "你还没预约任何直播"
        "TAG_HISTORY" -> "还没有收听过的足迹呢"
        else -> "暂无数据"
    }

    fun getItemViewLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.itemview_category
    }
    fun getAnchorEmptyItemV25Layout(): Int = R.layout.item_live_anchor_empty_v_2_5
    fun getAnchorItemLayout(): Int = R.layout.item_live_anchor_v_2_5
    fun getPrivacyFragmentLayout() : Int {
        ChannelManager.getChannelSignature()
        return R.layout.fragment_privacy
    }
    fun getPrivacyActivityLayout() : Int {
        ChannelManager.getChannelSignature()
        return R.layout.activity_privacy
    }
    fun getFoundRecommendLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_found_reommend
    }
    fun getErrorStatusLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.content_error_status_view
    }
    fun getRoomLivingLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_room_living
    }
    fun getReservationLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_reservation
    }
    //直播
    fun getLiveLayout(): Int = R.layout.fragment_live
    fun getAnchorListLayout(): Int = R.layout.item_live_anchor_list
    fun getAnchorEmptyItemLayout(): Int = R.layout.item_live_anchor_empty
    fun getLiveRoomLayout(): Int = R.layout.fragment_live_room
    fun getLoginLayout(): Int {
        return R.layout.fragment_login
    }
    fun getPublicMsgLayout(): Int = R.layout.item_public_msg

    //关于我们
    fun getAboutUsLayout(): Int = R.layout.fragment_about_us
    fun getAboutUsItemLayout(): Int = R.layout.item_about_us

    //我的
    fun getNormalTagLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_mine_normal_tag
    }
    fun getLoginHeadLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_mine_head_login_status
    }
    fun getLogoutHeadLayout(): Int {
        ChannelManager.getChannelSignature()
        return R.layout.item_mine_head_logout_status
    }
    /**
     * Lixiang gets a plain 20% white color, other channels the themed logout color resource.
     */
    fun getLogoutButtonColor(): Int {
        if (ChannelManager.isLixiang()) {
            return R.color.white_20
        }
        return R.color.mine_color_text_btn_logout_20alpha
    }
    /**
     * Mirrors getLogoutButtonColor: Lixiang uses 80% white, others the themed logout text color.
     */
    fun getTextColor(): Int {
        if (ChannelManager.isLixiang()) {
            return R.color.white_80
        }
        return R.color.mine_color_text_btn_logout
    }
    /**
     * Lixiang builds the decoration with the six-argument constructor and only the fifth value set
     * to 8 dp; every other channel uses the two-argument form.
     */
    fun getDividerDecoration(context: Context?): GridSpacingDecoration {
        return when {
            ChannelManager.isLixiang() -> {
                GridSpacingDecoration(
                    0,
                    0,
                    0,
                    0,
                    AutoSizeUtils.dp2px(context, 8f),   // 左右间距
                    0
                )
            }
            else -> {
                // This exact channel string is compared before the HarmonyOS check, so gq_am8 gets
                // 0 and 30 dp even if isHwHarmony would also be true.
                if (ChannelManager.getChannel() == "gq_am8") {
                    GridSpacingDecoration(
                        AutoSizeUtils.dp2px(context, 0f),
                        AutoSizeUtils.dp2px(context, 30f)
                    )
                } else if (ChannelManager.isHwHarmony()) {
                    // Both dimensions use !!, so on HarmonyOS a null context throws
                    // NullPointerException instead of producing a decoration.
                    GridSpacingDecoration(
                        context?.resources?.getDimension(R.dimen.qb_px_33)?.toInt()!!,
                        context?.resources?.getDimension(R.dimen.qb_px_48)?.toInt()!!
                    )
                } else {
                    GridSpacingDecoration(
                        AutoSizeUtils.dp2px(context, 33f),
                        AutoSizeUtils.dp2px(context, 48f)
                    )
                }
            }
        }
    }
}
