/*
 * Binds each Comment to one row of the comment list. It shows the user name, the content, a date
 * after a bullet prefix and a 48×48 avatar loaded through ImageLoader.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.comment

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lzbk.car.R

class CommentAdapterV2 : CustomQuickAdapter<Comment, BaseViewHolder>(R.layout.itemview_comment) {
    override fun getLoadMoreLayout(): Int = 1

    override fun convert(helper: BaseViewHolder, item: Comment) {
        helper.setText(R.id.tvAnchorName, item.userName)
        // Content longer than 200 characters is cut. For example, 250 characters become the first
        // 200 plus " ..."; exactly 200 characters are shown whole.
        val trimmedComment = if (item.content.length > 200) {
            item.content.substring(0, 200) + " ..."
        } else {
            item.content
        }
        helper.setText(R.id.tvContent, trimmedComment)
        helper.setText(R.id.tvDate, "  •   ${item.createTime}")
        ImageLoader.loadImage(
            context,
            helper.itemView.findViewById(R.id.ivAvatar)!!,
            item.userPortrait,
            48, 48
        )
    }
}
