/*
 * Binds AnchorItem rows into a RecyclerView with two layouts, chosen by itemType: an empty-slot
 * layout with no data and an anchor layout. For anchors, convert dispatches to bindAnchor, which
 * fills the name, loads the avatar through Glide, and reads LiveRoomCache's room and flag maps
 * keyed by doreUid to set the speaking, silence and offline markers. Before each bind,
 * onBindViewHolder may rescale the activity's density through AutoSize.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.startup.AutoSizeHelper
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R
import me.jessyan.autosize.AutoSize

/**
 * The activity is used only for density conversion; while it is null, binding skips that step.
 */
class LiveAnchorAdapter(private var activity: Activity?, list: MutableList<AnchorItem>) :
    BaseMultiItemQuickAdapter<AnchorItem, BaseViewHolder>(list) {
    private val imgId = R.mipmap.icon_user_avatar_default

    init {
        // 0: empty slot, 1: anchor
        addItemType(0, ViewLayoutProvider.getAnchorEmptyItemV25Layout())
        addItemType(1, ViewLayoutProvider.getAnchorItemLayout())
    }

    override fun convert(helper: BaseViewHolder, item: AnchorItem) {
        // An item type other than 0 or 1 is left unbound and keeps whatever a recycled holder last
        // showed.
        when (item.itemType) {
            0 -> bindEmptySlot(helper, item)
            1 -> bindAnchor(helper, item)
            else -> Unit
        }
    }

    /**
     * The empty-slot layout shows fixed content, so nothing is bound.
     */
    private fun bindEmptySlot(helper: BaseViewHolder, item: AnchorItem) = Unit

    private fun bindAnchor(helper: BaseViewHolder, item: AnchorItem) {
        helper.setText(R.id.tvLiveAnchorTitle, item.name)
        //头像
        Glide.with(helper.getView<ImageView>(R.id.ivLiveAnchorAvatar))
            .asBitmap()
            .load(item.portrait)
            .override(80, 80)
            .error(imgId)
            .placeholder(imgId)
            .into(helper.getView(R.id.ivLiveAnchorAvatar))
        //是否说话
        val liveRoomManager = LiveRoomCache.getRoomMap()[item.doreUid]
        // The indicator shows only while the room map holds this doreUid; setVisible, unlike
        // setGone, keeps its space in the row when hidden.
        helper.setVisible(R.id.ivSpeaking, liveRoomManager != null)

        //设置本地yy状态，在线和离线
        helper.setGone(R.id.groupStatus, true)
        // The status group is reset to gone first so that a recycled row does not keep a stale
        // icon; speakState 2 brings it back with the silence icon.
        if (item.speakState == 2) {
            helper.setGone(R.id.groupStatus, false)
            helper.setImageResource(R.id.ivAnchorStatus, R.mipmap.live_status_silence)
        }
        // This check runs after the silence check, so when an item has speakState 2 and a flag-map
        // entry, the offline icon wins.
        val doreUser = LiveRoomCache.getFlagMap()[item.doreUid]
        if (doreUser != null) {
            helper.setGone(R.id.groupStatus, false)
            helper.setImageResource(R.id.ivAnchorStatus, R.mipmap.live_anchor_offline)
        }
        //设置角色
        val ivRole = helper.getView<ImageView>(R.id.ivAnchorRole)
        // Roles 1 and 4 share the creator icon and role 2 shows the host icon; any other value
        // hides the view, so a recycled row loses its old badge.
        when (item.userRole) {
            1 -> {
                ivRole.makeVisible()
                ivRole.setImageResource(R.mipmap.live_anchor_creator)
            }

            2 -> {
                ivRole.makeVisible()
                ivRole.setImageResource(R.mipmap.live_anchor_host)
            }

            4 -> {
                ivRole.makeVisible()
                ivRole.setImageResource(R.mipmap.live_anchor_creator)
            }

            else -> {
                helper.setGone(R.id.ivAnchorRole, true)
            }
        }
    }

    /**
     * Density is converted before super binds, so the views set in convert use the converted
     * values.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        activity?.let { applyAutoSize(it) }
        super.onBindViewHolder(holder, position)
    }

    private fun applyAutoSize(activity: Activity) {
        if (ChannelManager.supportsAutoSize() && !ChannelManager.isAutoSizeExcluded()) {
            // The false argument makes AutoSize scale by height, using screenHeightDp as the
            // design size.
            AutoSize.autoConvertDensity(
                activity,
                AutoSizeHelper.screenHeightDp.toFloat(),
                false
            )
        }
    }
}
