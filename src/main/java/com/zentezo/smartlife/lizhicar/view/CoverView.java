/*
 * Shows up to four anchor avatars in a row that overlap by a set amount, optionally mirrored so
 * positions run right to left. setData keeps the first four anchors, reuses cached child views or
 * creates them through the adapter, and requests a layout. onMeasure then picks how many anchors
 * fit the width and sizes the view to them, and onLayout binds and positions that many children.
 * An adapter must be set before setData, or no children are added.
 */
package com.zentezo.smartlife.lizhicar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zentezo.smartlife.lizhicar.R;
import com.zentezo.smartlife.lizhicar.bean.live.Anchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CoverView extends ViewGroup {

    /**
     * Data as last passed to setData, cut to at most four entries.
     */
    private List<Anchor> anchors;
    private int itemSize;
    private int overlap = 0;
    private int visibleCount = 0;
    private List<Anchor> visibleAnchors = new ArrayList<>();
    private int layoutDirection;
    private AnchorAdapter<Anchor> adapter = null;
    /**
     * Cache of views created by the adapter, kept across setData calls so the same views are
     * reattached.
     */
    private List<View> childViews = new ArrayList<>();

    public CoverView(Context context) {
        this(context, null, 0);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
        overlap = (int) a.getDimension(0, 0);
        // Attribute indexes are positions in the CoverView styleable; item size defaults to 50 px.
        itemSize = (int) a.getDimension(2, 50.0f);
        layoutDirection = a.getInt(1, 0);
        // An overlap of at least the item size is dropped to 0, so for a positive size each step
        // itemSize - overlap stays above zero.
        if (overlap >= itemSize) {
            overlap = 0;
        }

        a.recycle();
    }


    private View getOrCreateView(int index) {
        if (index < childViews.size()) {
            return childViews.get(index);
        } else if (adapter != null) {
            // createView receives the trimmed anchor count and the index.
            View view = adapter.createView(getContext(), anchors.size(), index);
            childViews.add(view);
            return view;
        }
        return null;
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

        if (visibleAnchors == null || adapter == null) return;


        if (layoutDirection == 1) {
            // With a list in anchor order, as onMeasure builds it, mirrored mode gives child 0 the
            // last anchor and places it rightmost, so anchors still read left to right while later
            // children, drawn on top, sit further left.
            Collections.reverse(visibleAnchors);
        }
        for (int index = 0; index < visibleCount; index++) {
            View child = getChildAt(index);
            // The flag is true only for child 0, and only when four avatars are shown.
            adapter.bindView(getContext(), child, visibleCount == 4 && index == 0, visibleAnchors.get(index));
            int l, r;
            if (layoutDirection == 1) {
                // With itemSize 50, overlap 10 and four visible, the step is 40, so left edges are
                // 120, 80, 40, 0 here and 0, 40, 80, 120 in the normal branch.
                l = getPaddingLeft() + (itemSize - overlap) * (visibleCount - index - 1);
            } else {
                l = getPaddingLeft() + (itemSize - overlap) * index;
            }
            r = l + itemSize;
            int top = getPaddingTop();
            int bottom = top + itemSize;
            if (child != null) {
                child.layout(l, top, r, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (anchors == null || anchors.isEmpty()) {
            return;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children get the parent's own specs; their measured size does not matter because
            // onLayout forces each into an itemSize square.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        // n items need n*itemSize - (n-1)*overlap; with width 200, itemSize 50 and overlap 10,
        // (200 - 10) / 40 = 4 items fit.
        int maxCount = (width - overlap) / (itemSize - overlap);

        visibleAnchors.clear();
        if (maxCount < anchors.size()) {
            for (int index = 0; index < maxCount; index++) {
                visibleAnchors.add(anchors.get(index));
            }
        } else {
            visibleAnchors.addAll(anchors);
        }

        // Never more than four, matching the cap in setData.
        visibleCount = Math.min(visibleAnchors.size(), 4);

        // Four items in the example give 4*50 - 3*10 = 170 plus padding; the first
        // setMeasuredDimension only covers the early return.
        int finalWidth = itemSize * visibleCount - overlap * (visibleCount - 1) + getPaddingLeft() + getPaddingRight();
        int finalHeight = itemSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(finalWidth, finalHeight);
    }

    public void setAdapter(AnchorAdapter<Anchor> adapter) {
        this.adapter = adapter;
    }

    public void setData(List<Anchor> anchors) {
        if (anchors == null || anchors.isEmpty()) {
            return;
        }
        if (anchors.size() > 4) {
            // subList is a view of the caller's list, not a copy.
            this.anchors = anchors.subList(0, 4);
        } else {
            this.anchors = anchors;
        }

        // The InLayout variant removes children without requesting a layout; requestLayout runs
        // once after the loop.
        removeAllViewsInLayout();
        for (int index = 0; index < this.anchors.size(); index++) {
            View view = getOrCreateView(index);
            if (view == null) {
                // Without an adapter no view can be created, so the loop stops and no layout is
                // requested.
                return;
            }
            this.addView(view, this.generateDefaultLayoutParams());
        }
        requestLayout();
    }

}
