/*
 * Carries one page of LoginRespData with its paging counters and an over flag.
 */
package com.zentezo.smartlife.lizhicar.bean

data class LoginResp(
  val curPage: Int,
  val datas: List<LoginRespData>,
  val offset: Int,
  val over: Boolean,
  val pageCount: Int,
  val size: Int,
  val total: Int
)
