/*
 * Redraws the source through a clamped BitmapShader into a pooled bitmap of the same size,
 * rounding every corner and then squaring off the ones switched off. The id string holds every
 * argument and feeds equals, hashCode and the disk cache key, so results with different settings
 * are cached apart.
 */
package com.zentezo.smartlife.lizhicar.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A Glide transformation that rounds the chosen corners of the image by radius px.
 */
class RoundedCornersTransformation(
    context: Context,
    private val radius: Float,
    private val leftTop: Boolean = true,
    private val rightTop: Boolean = true,
    private val leftBottom: Boolean = true,
    private val rightBottom: Boolean = true
) : BitmapTransformation() {

    private val id = "RoundedCornersTransformation($radius,$leftTop,$rightTop,$leftBottom,$rightBottom)"

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The result keeps the source's own width and height; setHasAlpha keeps the cut-away
        // corners transparent.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        // the corners left square are painted over the rounding
        if (!leftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        // Each square is radius by radius: with radius 12 on a 100 px wide image, this repaints x
        // 88..100, y 0..12 with the image's own pixels.
        if (!rightTop) canvas.drawRect(width - radius, 0f, width.toFloat(), radius, paint)
        if (!leftBottom) canvas.drawRect(0f, height - radius, radius, height.toFloat(), paint)
        if (!rightBottom) canvas.drawRect(width - radius, height - radius, width.toFloat(), height.toFloat(), paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray(CHARSET))
    }

    /**
     * Two instances built with the same arguments are equal, which Glide needs to match cached
     * results.
     */
    override fun equals(other: Any?): Boolean = other is RoundedCornersTransformation && other.id == id

    override fun hashCode(): Int = id.hashCode()
}
