/*
 * Horizontal, non-reversed linear layout manager whose layout pass logs index errors raised inside
 * RecyclerView layout instead of letting them propagate.
 */
package com.zentezo.smartlife.lizhicar.ui.podcast;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentezo.smartlife.lizhicar.ext.Logger2;

public final class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The super call can throw IndexOutOfBoundsException; here that ends this layout pass with
        // a log entry rather than a crash.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger2.errorSelf(this, "Inconsistency detected");
        }
    }
}
