/*
 * Supplies BaseLoadMoreView with the library's own footer layout and the state views inside it.
 * The base class switches between these views as the load state changes.
 */
package com.zentezo.smartlife.lizhicar.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The load-more footer of an adapter's getLoadMoreLayout() style (0, or 1 for the play queue and the
 * comment list): the app ships no footer layout of its own, so each shows the library's footer, with
 * the loading, end and fail views under the library's load_more_* ids.
 */
class CustomLoadMoreView(@Suppress("UNUSED_PARAMETER") style: Int) : BaseLoadMoreView() {

    /**
     * attachToRoot is false because the adapter adds the footer to the list itself.
     */
    override fun getRootView(parent: ViewGroup): View = LayoutInflater.from(parent.context)
        .inflate(R.layout.brvah_quick_view_load_more, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading_view)

    /**
     * getViewOrNull lets a footer layout without this id still work: a fresh detached View is
     * returned in its place, so showing it has no visible effect.
     */
    override fun getLoadComplete(holder: BaseViewHolder): View =
        holder.getViewOrNull(R.id.load_more_load_complete_view) ?: View(holder.itemView.context)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_fail_view)
}
