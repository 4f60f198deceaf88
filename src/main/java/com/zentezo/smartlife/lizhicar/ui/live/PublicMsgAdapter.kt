/*
 * Renders public chat messages as rows with a sender head and body text, in the layout that
 * ViewLayoutProvider supplies.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.live.data.MsgContent15
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

class PublicMsgAdapter : BaseQuickAdapter<MsgContent15, BaseViewHolder>(ViewLayoutProvider.getPublicMsgLayout()) {

    override fun convert(helper: BaseViewHolder, item: MsgContent15) {
        // A rollingMsgType of 0 gets the fixed system head; every other type is headed by the
        // target user's name.
        val isSystem = item != null && item.rollingMsgType == 0
        val msgHead = if (isSystem) {
            "系统:"
        } else {
            "${item?.targetUser?.name}:"
        }
        helper.setText(R.id.tvMsgHead, msgHead)
        helper.setText(R.id.tvMsgBody, item?.rollingMsgContent)
    }

}
