/*
 * Glide listener for a program cover load. A failure is only logged. A ready drawable is posted to
 * the view model's handler, which publishes it to coverDrawableLiveData and then calls
 * blurProgramCover with the same drawable and cover string.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zentezo.smartlife.lizhicar.ext.Logger2

class CoverBitmapListener(
    private val programCover: String,
    private val model: MainViewModel2
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        Logger2.errorSelf(this, "loadCoverBitmap failed,url=$programCover")
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        Logger2.infoSelf(this, "loadCoverBitmap onResourceReady")
        val drawable: Drawable? = resource
        // The update is posted through mHandler and does not run inside this callback;
        // LiveData.value may only be set on the main thread.
        this@CoverBitmapListener.model.mHandler.post(Runnable {
            // The qualified this@ reaches the view model field, because the callback parameter
            // named model shadows it.
            this@CoverBitmapListener.model.coverDrawableLiveData.value = drawable
            this@CoverBitmapListener.model.blurProgramCover(drawable, programCover)
        })
        // Returning false lets Glide still deliver the resource to the target.
        return false
    }
}
