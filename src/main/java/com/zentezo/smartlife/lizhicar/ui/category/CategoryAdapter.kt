/*
 * Shows each RecommandTag as a list row with its name and a cover image, and reports taps on the
 * name as child clicks. The name also serves as the row's content description.
 */
package com.zentezo.smartlife.lizhicar.ui.category

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

class CategoryAdapter : CustomQuickAdapter<RecommandTag, BaseViewHolder>(ViewLayoutProvider.getItemViewLayout()) {

    init {
        // Registered once per adapter, so taps on tvTagName go to the item-child click listener
        // instead of only the row click.
        addChildClickViewIds(R.id.tvTagName)
    }

    override fun convert(helper: BaseViewHolder, item: RecommandTag) {

        item?.run {

            val itemView = helper.itemView

            val tvTagName: TextView = helper.getView(R.id.tvTagName)

            tvTagName.text = name
            tvTagName.contentDescription=name

            val ivTagCover: ImageView = helper.getView(R.id.ivTagCover)

            // A null cover becomes an empty string, so the call always gets a non-null URL; the
            // image is requested at 160 by 160.
            ImageLoader.loadImage(itemView.context, ivTagCover, cover ?: "", 160, 160)

        }

    }


}
