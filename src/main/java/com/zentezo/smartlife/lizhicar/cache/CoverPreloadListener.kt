/*
 * Glide listener for a cover preload. It only logs the failure or success together with the voice
 * id and URL, and leaves the request's normal handling untouched.
 */
package com.zentezo.smartlife.lizhicar.cache

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentezo.smartlife.lizhicar.ext.Logger2

/**
 * Logs how the preload of a cached voice's cover ended.
 */
class CoverPreloadListener(private val voiceId: String, private val url: String) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        Logger2.warnSelf(this, "preload cover failed,voiceId=$voiceId,url=$url,e=${e?.message}")
        // Returning false lets Glide go on to notify the target as usual; returning true would
        // mark the failure as already handled.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        Logger2.infoSelf(this, "preload cover ready,voiceId=$voiceId,url=$url")
        // This also returns false, so the loaded drawable still reaches the target.
        return false
    }
}
