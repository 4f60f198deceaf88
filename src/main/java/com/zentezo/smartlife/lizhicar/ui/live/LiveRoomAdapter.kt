/*
 * Binds each LiveData row of a live-room list, choosing between a live layout and a reservation
 * layout by isLiving. Live rows show an online count that never drops below zero and fill the
 * rvAnchor CoverView through an AnchorAdapter that loads avatars with Glide. Reservation rows show
 * a start–end time and choose a reserve button or a reserved indicator by appointmentStatus. A
 * section header, llLive, appears on the first row and on any row whose status differs from the
 * previous row's. Taps on the three action buttons reach the adapter as child clicks, through the
 * ids registered in init.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.live.Anchor
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.AnchorAdapter
import com.zentezo.smartlife.lizhicar.view.CoverView
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lzbk.car.R
import com.makeramen.roundedimageview.RoundedImageView

class LiveRoomAdapter : CustomQuickAdapter<LiveData, BaseViewHolder>(ViewLayoutProvider.getRoomLivingLayout()) {
    init {
        // These are the enter, reserve and already-reserved buttons; registering them here lets a
        // tap on each one reach the child click listener instead of the row click.
        addChildClickViewIds(R.id.llEnterRoom, R.id.llReservation, R.id.llHasReservation)
    }

    override fun convert(helper: BaseViewHolder, item: LiveData) {
        //节目名称
        helper.setText(R.id.tvLiveTitle, item.title)
        //主播名称
        helper.setText(R.id.tvAnchorName, item.podcastInfo?.name)
        // All three buttons take the row title as their content description, so accessibility
        // services can tell which room a button belongs to.
        helper.getView<View>(R.id.llEnterRoom).contentDescription = item.title
        helper.getView<View>(R.id.llReservation).contentDescription = item.title
        helper.getView<View>(R.id.llHasReservation).contentDescription = item.title
        // Rows are recycled, so each branch sets the visibility of every button and of the anchor
        // list again rather than relying on the layout defaults.
        if (item.isLiving) {//直播状态
            // A negative count shows as zero, so a userCount of -3 renders "0人在线".
            val userCount = item.userCount
            helper.setText(
                R.id.tvListenNum,
                (if (userCount < 0) 0 else userCount).toString() + "人在线"
            )
            // setGone(id, false) makes the view VISIBLE; true makes it GONE. setVisible(id, false)
            // leaves the view INVISIBLE, so it still takes space.
            helper.setGone(R.id.rvAnchor, false)

            helper.setVisible(R.id.llEnterRoom, true)
            helper.setVisible(R.id.llHasReservation, false)

            //主播头像列表
            val adapter: AnchorAdapter<Anchor> = object : AnchorAdapter<Anchor>() {
                public override fun bindView(
                    context: Context?,
                    view: View?,
                    isBlank: Boolean,
                    anchor: Anchor?
                ) {
                    val ivAnchorAvatar = view?.findViewById<RoundedImageView>(R.id.ivAnchorAvatar)
                    val tvIcon = view?.findViewById<IconFontTextView>(R.id.tvMore)
                    // A blank slot shows the tvMore icon in place of an avatar, and a real anchor
                    // shows the avatar; both views are set each time because slot views can be
                    // reused.
                    if (isBlank) {
                        ivAnchorAvatar?.setVisibility(View.GONE)
                        tvIcon?.setVisibility(View.VISIBLE)
                    } else {
                        ivAnchorAvatar?.setVisibility(View.VISIBLE)
                        tvIcon?.setVisibility(View.GONE)
                    }
                    if (ivAnchorAvatar != null) {
                        // Avatars load as 80×80 bitmaps, and defaultAvatarResId serves both as the
                        // placeholder and as the image for a failed load.
                        Glide.with(ivAnchorAvatar).asBitmap().load(anchor?.portrait)
                            .override(80, 80).error(defaultAvatarResId)
                            .placeholder(defaultAvatarResId).into(ivAnchorAvatar)
                    }
                }
            }
            val coverView = helper.getView<CoverView>(R.id.rvAnchor)
            if (coverView != null) {
                coverView.setAdapter(adapter)
                item.anchorList?.let { coverView.setData(it) }
            }

            helper.setGone(R.id.llReservation, true)
            helper.setGone(R.id.llHasReservation, true)
            // Custom-style channels keep the text color and tag icon from their own layout; only
            // the default style gets these values.
            if (!ChannelManager.isCustomStyleChannel()) {
                helper.setTextColor(
                    R.id.tvListenNum,
                    ContextCompat.getColor(context, R.color.color_9caabb)
                )
                helper.setImageDrawable(
                    R.id.ivLiveTypeLogo,
                    ContextCompat.getDrawable(context, R.mipmap.icon_tag_live)
                )
            }
        } else {//预约状态
            //显示直播起止时间
            helper.setText(
                R.id.tvListenNum,
                TimeUtils.formatPublishTime(item.startTime) + " - " + TimeUtils.formatSmartTime(item.startTime, item.endTime)
            )
            helper.setGone(R.id.rvAnchor, true)

            helper.setVisible(R.id.llEnterRoom, false)
            if (!ChannelManager.isCustomStyleChannel()) {
                helper.setTextColor(
                    R.id.tvListenNum,
                    ContextCompat.getColor(context, R.color.color_ff9645)
                )
                helper.setImageDrawable(
                    R.id.ivLiveTypeLogo,
                    ContextCompat.getDrawable(context, R.mipmap.icon_tag_live_reservation)
                )
            }
            // An appointmentStatus of 0 shows the reserve button; any other value shows the
            // reserved indicator instead.
            if (item.appointmentStatus == 0) {
                helper.setGone(R.id.llReservation, false)
                helper.setGone(R.id.llHasReservation, true)
            } else {
                helper.setGone(R.id.llReservation, true)
                helper.setGone(R.id.llHasReservation, false)
            }
        }

        //如果为第一个，则显示状态tag
        //如果不为第一个，则与上一条状态做比较，如果不一样，则显示状态tag，否则隐藏tag
        if (helper.getLayoutPosition() == 0) {
            val llLive = helper.getView<View>(R.id.llLive)
            llLive.makeVisible()
            if (item.isLiving) {
                helper.setText(R.id.tvLivingTag, "正在直播")
                helper.setText(R.id.ifLivingTag, context.resources.getString(R.string.icon_font_live))
            } else {
                helper.setText(R.id.tvLivingTag, "即将开始")
                helper.setText(
                    R.id.ifLivingTag,
                    context.resources.getString(R.string.icon_font_reservation)
                )
            }
        } else {
            // This reads the item just before this row in the adapter's data to decide whether a
            // new status run starts here.
            val lastData = data[helper.getAdapterPosition() - 1]
            if (lastData.status != item.status) {
                val llLive = helper.getView<View>(R.id.llLive)
                llLive.makeVisible()
                if (item.isLiving) {
                    helper.setText(R.id.tvLivingTag, "正在直播")
                    helper.setText(R.id.ifLivingTag, context.resources.getString(R.string.icon_font_live))
                } else {
                    helper.setText(R.id.tvLivingTag, "即将开始")
                    helper.setText(
                        R.id.ifLivingTag,
                        context.resources.getString(R.string.icon_font_reservation)
                    )
                }
            } else {
                val llLive = helper.getView<View>(R.id.llLive)
                // When this row continues the previous row's status, its header is hidden.
                llLive.makeInvisible()
            }
        }
    }

    /**
     * This default avatar drawable is used by every anchor avatar loaded in bindView.
     */
    val defaultAvatarResId = R.mipmap.icon_user_avatar_default
}
