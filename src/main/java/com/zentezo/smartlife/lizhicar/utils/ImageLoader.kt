/*
 * Loads an image into an ImageView with Glide, sized to the view. loadImage waits for the view's
 * measured size, rewrites the URL with ImageUrlHelper.buildSquareUrl, and passes the URL and size
 * to doLoadImage, which decodes as RGB_565 with a placeholder.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lzbk.car.R

/**
 * 通用图片加载工具。
 * 通过 Glide 处理缩略图 URL 拼接与图片展位/占位配置。
 */
object ImageLoader {
    /**
     * 使用 Glide 加载图片。
     */
    private fun doLoadImage(
        context: Context,
        view: ImageView,
        url: String,
        w: Int,
        h: Int
    ) {
        try {
            Glide.with(context).load(url).override(w, h)
                .placeholder(R.mipmap.icon_place_holder)
                .apply(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .error(R.mipmap.icon_place_holder).listener(ImageLoadListener(url)).into(view)
        } catch (e: Exception) {
            Logger2.warnSelf(this, "commonLoad,e=" + e.message)
        }
        Logger2.debugSelf(this, "ImageUtil.loadItem url =$url")
    }

    /**
     * 通用图片加载方法。
     * 在视图测量完成后按其宽高，使用 [ImageUrlHelper.buildSquareUrl] 将原始 URL 转换成对应的缩略图 URL。
     */
    fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
        w: Int = 0,
        h: Int = 0,
    ) {
        // Posting runs the block later on the view's message queue, normally after layout has set
        // measuredWidth and measuredHeight.
        imageView.post {
            val w = imageView.measuredWidth
            val h = imageView.measuredHeight
            // Only the width is used for both sides: a 300x200 view turns a cdn URL ending
            // ".../a.jpg" into ".../a_300x300.jpg"; URLs without "cdn" pass through unchanged.
            val thumbUrl = ImageUrlHelper.buildSquareUrl(url, w, h)
            doLoadImage(context, imageView, thumbUrl, w, h)
        }
    }

}
