/*
 * Sets each item's offsets from its adapter position alone: the span and line the position falls
 * in decide whether a side gets an outer edge value or a share of the spacing. Works with linear
 * and grid layout managers in either orientation.
 */
package com.zentezo.smartlife.lizhicar.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a list or grid, in px: horizontalSpacing between items side by side, verticalSpacing
 * between items one above the other, and left/top/right/bottom at the outer edges.
 */
class GridSpacingDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {

    constructor(horizontalSpacing: Int, verticalSpacing: Int) :
            this(0, 0, 0, 0, horizontalSpacing, verticalSpacing)

    /**
     * The order differs here: the spacings come before the edges, unlike in the primary
     * constructor.
     */
    constructor(horizontalSpacing: Int, verticalSpacing: Int, left: Int, right: Int) :
            this(left, 0, right, 0, horizontalSpacing, verticalSpacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offsets from this decoration.
        if (position == RecyclerView.NO_POSITION) return
        val count = state.itemCount
        val layoutManager = parent.layoutManager
        val spanCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
        // A missing or non-linear layout manager counts as vertical; GridLayoutManager is a
        // LinearLayoutManager, so its orientation is read too.
        val vertical = (layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL
        // the span of the item across the scroll direction, and its line along it
        val span = position % spanCount
        val line = position / spanCount
        val lastLine = (count - 1) / spanCount
        if (vertical) {
            outRect.left = if (span == 0) left else horizontalSpacing / 2
            outRect.right = if (span == spanCount - 1) right else horizontalSpacing / 2
            outRect.top = if (line == 0) top else verticalSpacing
            outRect.bottom = if (line == lastLine) bottom else 0
        } else {
            outRect.left = if (line == 0) left else horizontalSpacing
            outRect.right = if (line == lastLine) right else 0
            outRect.top = if (span == 0) top else verticalSpacing / 2
            outRect.bottom = if (span == spanCount - 1) bottom else verticalSpacing / 2
        }
    }
}
