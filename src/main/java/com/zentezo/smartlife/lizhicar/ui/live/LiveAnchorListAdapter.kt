/*
 * Binds AnchorItem rows into a list of anchors and empty seats, picking the layout by itemType. An
 * empty seat shows one of two labels, depending on an MMKV flag, and it is the only row type that
 * reports clicks on rlDefaultPos. An anchor row gets its name, a 160-pixel avatar, speaking,
 * silence or offline markers read from LiveRoomCache by doreUid, and a role badge. Before each
 * bind, onBindViewHolder may apply AutoSize density conversion to the activity.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.startup.AutoSizeHelper
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R
import me.jessyan.autosize.AutoSize

/**
 * The activity is used only for density conversion; while it is null, binding skips that step.
 */
class LiveAnchorListAdapter(private var activity: Activity?, list: MutableList<AnchorItem>) :
    BaseMultiItemQuickAdapter<AnchorItem, BaseViewHolder>(list) {
    init {
        // Only empty slots hold rlDefaultPos, so only they answer the child click.
        addChildClickViewIds(R.id.rlDefaultPos)
        // 0: empty slot, 1: anchor
        addItemType(0, ViewLayoutProvider.getAnchorEmptyItemLayout())
        // Anchors use a layout distinct from the empty-seat one.
        addItemType(1, ViewLayoutProvider.getAnchorListLayout())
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

    private fun bindEmptySlot(helper: BaseViewHolder, item: AnchorItem) {
        // An unset key counts as true, so empty seats read "参与讨论" unless the flag was stored as
        // false, in which case they read "空位".
        val canJoin = getMmkvValue("MMKVKEY_SHOW_LIVE_ENTRANCE", true)
        if (canJoin.not()) {
            helper.setText(R.id.tvLiveAnchorTitle, "空位")
        } else {
            helper.setText(R.id.tvLiveAnchorTitle, "参与讨论")
        }
    }

    private fun bindAnchor(helper: BaseViewHolder, item: AnchorItem) {
        helper.setText(R.id.tvLiveAnchorTitle, item.name)
        //头像
        Glide.with(helper.getView<ImageView>(R.id.ivLiveAnchorAvatar))
            .asBitmap()
            .load(item.portrait)
            .override(160, 160)
            .error(R.mipmap.icon_user_avatar_default)
            .placeholder(R.mipmap.icon_user_avatar_default)
            .into(helper.getView(R.id.ivLiveAnchorAvatar))
        //是否说话
        val liveRoomManager= LiveRoomCache.getRoomMap()[item.doreUid]
        // setGone removes the speaking indicator from the layout when the room map has no entry
        // for this doreUid.
        helper.setGone(R.id.ivSpeaking, liveRoomManager==null)
        //设置本地yy状态，在线和离线
        helper.setGone(R.id.groupStatus, true)
        // The status group is hidden first so that a recycled row does not keep a stale icon;
        // speakState 2 shows it with the silence icon.
        if (item.speakState == 2) {
            helper.setGone(R.id.groupStatus, false)
            helper.setImageResource(R.id.ivAnchorStatus, R.mipmap.live_status_silence)
        }
        // Running after the silence check, the flag-map entry overrides it: an item with
        // speakState 2 and a flag entry shows the offline icon.
        val doreUser=LiveRoomCache.getFlagMap()[item.doreUid]
        if (doreUser != null) {
            helper.setGone(R.id.groupStatus, false)
            helper.setImageResource(R.id.ivAnchorStatus, R.mipmap.live_anchor_offline)
        }
        //设置角色
        val ivRole = helper.getView<ImageView>(R.id.ivAnchorRole)
        // Roles 1 and 4 both show the creator icon and role 2 the host icon; any other role hides
        // the badge, so a reused row drops its old one.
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
     * The conversion runs before super binds, so the layout sizes in convert use the converted
     * density.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        activity?.let { applyAutoSize(it) }
        super.onBindViewHolder(holder, position)
    }

    private fun applyAutoSize(activity: Activity) {
        // Conversion happens only when the channel supports AutoSize and is not excluded from it;
        // the false argument makes AutoSize scale by height, using screenHeightDp as the design
        // size.
        if (ChannelManager.supportsAutoSize() && !ChannelManager.isAutoSizeExcluded()) {
            AutoSize.autoConvertDensity(
                activity,
                AutoSizeHelper.screenHeightDp.toFloat(),
                false
            )
        }
    }

}
