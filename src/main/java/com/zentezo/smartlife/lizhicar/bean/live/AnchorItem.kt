/*
 * Models one mic slot for a multi-type list adapter, where a doreUid of -1 marks the slot as
 * empty.
 */
package com.zentezo.smartlife.lizhicar.bean.live

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AnchorItem(
    val doreUid:Long,
    val lizhiUid: String,
    val portrait: String,
    val name:String,
    val userRole:Int,//1-主持人；2-嘉宾；3-申请上麦人员
    val speakState:Int,//0：抱麦  1：申请中  2：连线中
    val token: String,
    val isEmpty:Boolean = doreUid == -1L):
    MultiItemEntity {
    /**
     * Picks the adapter view type. For example, doreUid -1 makes isEmpty true, so itemType is
     * ITEM_TYPE_MIC_DEFAULT (0); any other uid gives ITEM_TYPE_MIC_ACTIVE (1).
     */
    override val itemType: Int
        get() = if (!isEmpty) ITEM_TYPE_MIC_ACTIVE else ITEM_TYPE_MIC_DEFAULT

    companion object{
        const val ITEM_TYPE_MIC_DEFAULT = 0
        const val ITEM_TYPE_MIC_ACTIVE= 1
    }
}
