/*
 * One page of HistoryRadio items with its page number and size.
 */
package com.zentezo.smartlife.lizhicar.bean

data class UserProtocolBean(
    val data: List<HistoryRadio>,
    val pageNo: Int,
    val pageSize: Int,
    val currentPageNum: Int,
)
