/*
 * Binds each LiveData to a reservation row. An appointmentStatus of 0 shows the reserve button and
 * hides the reserved one, and any other value does the reverse. The row also shows the title, the
 * anchor name and a time range. Clicks on both buttons and on the title go to whatever item-child
 * click listener the holder of the adapter sets.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.common.CustomQuickAdapter
import com.zentezo.smartlife.lizhicar.utils.TimeUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

/**
 * 直播预约列表适配器
 */
class LiveReservationAdapter : CustomQuickAdapter<LiveData, BaseViewHolder>(ViewLayoutProvider.getReservationLayout()) {
    /**
     * Without these ids, clicks on these views would not reach the item-child click listener.
     */
    init {
        addChildClickViewIds(R.id.llReservation,R.id.llHasReservation,R.id.tvLiveTitle)
    }

    override fun convert(helper: BaseViewHolder, item: LiveData) {

        if (item?.appointmentStatus == 0) {
            helper.setGone(R.id.llReservation,false)
            helper.setGone(R.id.llHasReservation,true)
        } else {
            helper.setGone(R.id.llReservation,true)
            helper.setGone(R.id.llHasReservation,false)
        }

        helper.itemView.findViewById<TextView>(R.id.tvLiveTitle).apply {
            text = item?.title
            // The title also serves as the content description for accessibility services.
            contentDescription = item?.title
        }

        helper.setText(R.id.tvAnchorName,item?.podcastInfo?.name)
        // The text is the start time formatted by formatPublishTime, then " - ", then
        // formatSmartTime of start and end; a missing time falls back to 0L.
        helper.setText(R.id.tvTimeRange,TimeUtils.formatPublishTime(item?.startTime ?: 0L)+" - "+TimeUtils.formatSmartTime(item?.startTime ?: 0L,item?.endTime ?: 0L))
    }

}
