/*
 * Glide listener that logs the URL of a failed load and does nothing on success. Both callbacks
 * return false, so Glide still applies its error drawable or the loaded image to the target.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentezo.smartlife.lizhicar.ext.Logger2

class ImageLoadListener(private val url: String) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        Logger2.warnSelf(this, "onLoadFailed,url=$url")
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
