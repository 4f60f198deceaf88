/*
 * Base adapter for recommend lists of RecommandItem rows bound to one layout, leaving single-row
 * updates and full refresh to subclasses.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem;
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter;

public abstract class AbsRecommendForNewAdapter extends CustomQuickAdapter<RecommandItem, BaseViewHolder> {

    public AbsRecommendForNewAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    /**
     * Subclasses decide how the row at this adapter position is redrawn.
     */
    public abstract void updateItem(int position);

    public abstract void refreshData();
}
