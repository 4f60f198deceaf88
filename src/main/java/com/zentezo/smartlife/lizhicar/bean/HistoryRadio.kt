package com.zentezo.smartlife.lizhicar.bean

/**
 * 播放历史列表的item
 *
 * @property date  第一天播放的日期时间戳
 * @property anchorId 主播id
 * @property anchorIcon 主播头像
 * @property anchorName 主播名字
 * @property programName 节目名字
 * @property programUrl 节目播放地址
 * @property programId 节目id
 */
data class HistoryRadio(
  val id: Long,
  val date: String,
  val anchorId: Long,
  val anchorIcon: String,
  val anchorName: String,
  val programName: String,
  val programUrl: String,
  val programId: Long,
  val anchorDesc: String?,
  val anchorStatus: Int?,
  val programCover:String
)
