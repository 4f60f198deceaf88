/*
 * Lets each config kind expose the type number that tells the kinds apart.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 服务器下发的通用配置，按 type 区分具体类型
 */
interface INormalConfig {
    val type: Int
}
