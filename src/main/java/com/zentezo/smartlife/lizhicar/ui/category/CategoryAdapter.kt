package com.zentezo.smartlife.lizhicar.ui.category

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.utils.ImageLoader
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

class CategoryAdapter : CustomQuickAdapter<RecommandTag, BaseViewHolder>(ViewLayoutProvider.categoryItemLayout) {

    override fun convert(helper: BaseViewHolder, item: RecommandTag?) {

        item?.run {

            val itemView = helper.itemView

            val tvTagName: TextView = itemView.findViewById(R.id.tvTagName)

            tvTagName.text = name
            tvTagName.contentDescription=name

            val ivTagCover: ImageView = helper.getView(R.id.ivTagCover)

            // A null cover is passed as an empty string; the image is requested at 160×160.
            ImageLoader.load(itemView.context, ivTagCover, cover ?: "", 160, 160)

        }

        // This sits outside the null check, so the name view gets a click listener even for a null
        // item.
        helper.addOnClickListener(R.id.tvTagName)

    }


}
