package com.zentezo.smartlife.lizhicar.bean

import com.chad.library.adapter.base.entity.SectionEntity

class HistoryRecordSection : SectionEntity<HistoryRadio> {
    /**
     * Header rows hold only a title string; item rows hold one HistoryRadio.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(data: HistoryRadio) : super(data)
}
