/*
 * Binds MineTag items as either a user header or a plain tag row, choosing between them by tagType
 * in convert. The header layout is picked once in init from the login state, so a later login
 * change only shows when a new adapter is built. The header shows the avatar, name, id and
 * listening time read from MMKV. Tag rows show an icon glyph and a name.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.zentezo.smartlife.lzbk.car.R

class MineTagAdapter(data: MutableList<MineTag>) :
    BaseMultiItemQuickAdapter<MineTag, BaseViewHolder>(
        data
    ) {

    init {
        // item type 2 is the user header, 1 is a normal tag entry
        addItemType(2,
            if (LoginManager.isLoggedIn) {
                ViewLayoutProvider.getLoginHeadLayout()
            } else {
                ViewLayoutProvider.getLogoutHeadLayout()
            })
        addItemType(1, ViewLayoutProvider.getNormalTagLayout())
        // Clicks on btnAction inside an item reach the adapter's child click listener rather than
        // its item click listener.
        addChildClickViewIds(R.id.btnAction)
    }
    private fun bindUserItem(helper: BaseViewHolder, data: MineTag?) {
        helper.getView<ImageView>(R.id.ivAvatar).let {
            // The avatar is requested as a square of the sidebar width, with the default icon
            // shown while loading and on error.
            val avatarSize = ViewLayoutProvider.getSidebarWidth()

            Glide.with(it)
                .asBitmap()
                .load(data?.avatarUrl).override(avatarSize, avatarSize).error(R.mipmap.icon_user_avatar_default)
                .placeholder(R.mipmap.icon_user_avatar_default).into(it)
        }
        helper.setText(R.id.tvUserName, data?.userName)
        helper.setText(R.id.tvUserId, data?.userId)
        // Logged-out users see 00 hours and 00 minutes, and storage is not read.
        val hour = if (LoginManager.isLoggedIn) {
            helper.getMmkvValue("MMKVKEY_TOTAL_HOURS", 0)
        } else {
            0
        }
        val min = if (LoginManager.isLoggedIn) {
            helper.getMmkvValue("MMKVKEY_TOTAL_MINS", 0)
        } else {
            0
        }
        // %02d pads to at least two digits, so 7 becomes 07 while 125 stays 125.
        helper.setText(R.id.tvTimeHours, String.format("%02d", hour))
        helper.setText(R.id.tvTimeMinutes, String.format("%02d", min))
    }

    private fun bindTagItem(helper: BaseViewHolder, data: MineTag?) {
        helper.getView<IconFontTextView>(R.id.tvTagIcon).let {
            it.setText(data?.tagIcon)
            // Outside Lixiang the glyph is painted with a vertical gradient between two fixed
            // colours; invalidate redraws it with the new shader.
            if (!ChannelManager.isLixiang()) {
                val shader = LinearGradient(0F, 0F, 0F, it.height.toFloat() * it.paint.textSize, Color.parseColor("#A0AEBE"),
                    Color.parseColor("#AEBAC8"), Shader.TileMode.CLAMP)
                it.paint.setShader(shader)
                it.invalidate()
            }
        }
        helper.setText(R.id.tvTagName, data?.tagName)
    }
    override fun convert(helper: BaseViewHolder, data: MineTag) {
        // Any tagType other than 2 is bound as a tag row.
        when (data?.tagType) {
            2 -> {
                bindUserItem(helper, data)
            }
            else -> {
                bindTagItem(helper, data)
            }

        }
    }

}
