package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 主播基础数据
 * @property id Int 主播id
 * @property name String 主播名称
 * @property band String 主播简约
 * @property portrait String 主播头像地址
 */
data class AuthorPojo(
    // 主播ID
    var id: Int = 0,
    // 主播名
    var name: String = "",
    // 主播简约
    var band: String = "",
    // 主播头图
    var portrait: String = "",
)
