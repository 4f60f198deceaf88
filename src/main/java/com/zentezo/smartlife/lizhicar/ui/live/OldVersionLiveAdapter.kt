/*
 * Shows each LiveInfo as a row with its title; llEnterRoom taps become child clicks.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lzbk.car.R

class OldVersionLiveAdapter : CustomQuickAdapter<LiveInfo, BaseViewHolder>(R.layout.item_room_living) {
    init {
        // Registered in init so every row this adapter creates forwards these taps.
        addChildClickViewIds(R.id.llEnterRoom)
    }

    override fun convert(helper: BaseViewHolder, item: LiveInfo) {
        helper.setText(R.id.tvLiveTitle, item?.title)
    }

}
