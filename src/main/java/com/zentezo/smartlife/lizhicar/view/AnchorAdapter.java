/*
 * Supplies and fills anchor avatar views for CoverView, which creates views through createView and
 * binds each visible one through bindView.
 */
package com.zentezo.smartlife.lizhicar.view;

import android.content.Context;
import android.view.View;

import com.zentezo.smartlife.lzbk.car.R;

public abstract class AnchorAdapter<T> {

    /**
     * Inflates the same avatar layout without a parent whatever count and pos are; subclasses in
     * this package can override it.
     */
    View createView(Context context, int count, int pos) {
        return View.inflate(context, R.layout.item_live_anchor_avater, null);
    }

    public abstract void bindView(Context context, View view, boolean isLast, T item);
}
