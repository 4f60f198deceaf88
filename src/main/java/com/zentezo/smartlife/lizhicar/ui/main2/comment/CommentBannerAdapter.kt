/*
 * Fills a banner carousel with comments. Each page is inflated from item_comment_banner, and
 * onBindView sets the comment text and loads the author's portrait with Glide. The default avatar
 * icon is shown while the image loads and when loading fails.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.comment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lzbk.car.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class CommentBannerAdapter(data: List<Comment>) : BannerAdapter<Comment, CommentBannerAdapter.BannerViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(BannerUtils.getView(parent, R.layout.item_comment_banner))
    }

    override fun onBindView(holder: BannerViewHolder, data: Comment, position: Int, size: Int) {
        holder.contentView.text = data.content
        Glide.with(holder.avatarView).load(data.userPortrait)
            .placeholder(R.mipmap.icon_user_avatar_default)
            .error(R.mipmap.icon_user_avatar_default)
            .into(holder.avatarView)
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: ImageView
        val contentView: TextView

        /**
         * Both views are looked up once, when the holder is created, so binding only sets values.
         * The !! makes a layout without tvContent or ivAvatar fail at creation time.
         */
        init {
            contentView = itemView.findViewById(R.id.tvContent)!!
            avatarView = itemView.findViewById(R.id.ivAvatar)!!
        }
    }
}
