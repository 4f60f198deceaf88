/*
 * Adds two scroll hooks to RecyclerView: the start of a drag reports true to mScrollWatcher, and,
 * once setLoadImageEnable(true) is called, Glide requests are paused while the list settles and
 * resumed in every other scroll state.
 */
package com.zentezo.smartlife.lizhicar.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * A RecyclerView that can hold image loading back while it is flung, and tells mScrollWatcher
 * when the user scrolls it.
 */
class ImageLoadRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /** Called with true each time the list is scrolled by the user. */
    var mScrollWatcher: ((Boolean) -> Unit)? = null

    /**
     * False by default, so Glide is left untouched until this is enabled.
     */
    private var loadImageEnable = false

    /**
     * With true, images load while the list is still or dragged, and wait while it settles after a
     * fling.
     */
    fun setLoadImageEnable(enable: Boolean) {
        loadImageEnable = enable
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_DRAGGING) {
            mScrollWatcher?.invoke(true)
        }
        if (loadImageEnable) {
            val requests = Glide.with(context)
            // Acts on the RequestManager that Glide.with returns for this context, so resuming on
            // idle or drag restarts whatever the settle paused.
            if (state == SCROLL_STATE_SETTLING) requests.pauseRequests() else requests.resumeRequests()
        }
    }
}
