/*
 * Holds one row of the user-center list, either a user header or a named menu entry with an icon,
 * exposing tagType as the adapter's item type.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MineTag(
        val tagType: Int = 1,
        val tagName: String? = "",
        val tagIcon:String? = "",
        val avatarUrl:String? = "",
        val userId:String? = null,
        val userName:String? = "",
        var totalHour:Int? = 0,
        var totalMin:Int? = 0
): MultiItemEntity {

    override val itemType: Int
        get() = tagType
}
