/*
 * Supplies the pages of a banner carousel from a list of `BannerData`. Each page inflates
 * `item_recommend_banner` and loads the item's cover into its image with Glide.
 */
package com.zentezo.smartlife.lizhicar.ui.main2.found

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData
import com.zentezo.smartlife.lzbk.car.R
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class RecommendBannerAdapter(list: List<BannerData>) :
    BannerAdapter<BannerData, RecommendBannerAdapter.BannerViewHolder>(list) {

    /**
     * The cover view is looked up once per holder, not on every bind.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImage: ImageView = itemView.findViewById(R.id.ivBannerCover)!!
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = BannerUtils.getView(parent, R.layout.item_recommend_banner)
        return BannerViewHolder(view)
    }

    /**
     * The image is always requested at 562×216 px, whatever the view's size. The placeholder shows
     * while loading and again on failure. Glide is given the application context, so the load is
     * not tied to a fragment's lifecycle.
     */
    override fun onBindView(holder: BannerViewHolder, data: BannerData, position: Int, size: Int) {
        Glide.with(MainApplication.getContext()!!)
            .load(data.cover)
            .override(562, 216)
            .placeholder(R.mipmap.icon_place_holder_horizontal)
            .error(R.mipmap.icon_place_holder_horizontal)
            .into(holder.coverImage)

    }
}
