/*
 * Models one row of a sectioned list: either a header holding text, or an item holding one
 * HistoryRadio.
 */
package com.zentezo.smartlife.lizhicar.bean

import com.chad.library.adapter.base.entity.SectionEntity

class HistoryRecordSection private constructor(
    override val isHeader: Boolean,
    val header: String?,
    val data: HistoryRadio?
) : SectionEntity {
    constructor(isHeader: Boolean, header: String) : this(isHeader, header, null)
    /**
     * Item rows always report isHeader as false and carry no header text.
     */
    constructor(data: HistoryRadio) : this(false, null, data)
}
