/*
 * Turns on vertical fading edges for the list but reports zero strength at the bottom, so only the
 * top edge is drawn faded.
 */
package com.zentezo.smartlife.lizhicar.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose top edge fades out, for a list that grows at the bottom (the live messages).
 */
class FadingEdgeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        isVerticalFadingEdgeEnabled = true
    }

    override fun getBottomFadingEdgeStrength(): Float = 0f
}
