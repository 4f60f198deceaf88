package com.zentezo.smartlife.lizhicar.bean.v2

//一页的数据信息，用于分页展示数据
data class PageInfo<T>(
    var data: T?=null, // 列表数据
    var pageNo:Int=0, // 当前页码
    var pageSize:Int=0, // 每页数目
    var currentPageNum:Int=0, // 当前页数目
    var totalNum:Int=0, // 总数目
    var isLastPage:Boolean=false, // 是否是最后一页
    var performance: String? = "",
    var upPerformance: String = "", // 头标题
    var downPerformance: String=""//尾标题
)
