/*
 * Describes an operation event with separate button text for the not-joined and joined states.
 * Equality ignores joinedTitle and joinedContent, and hashing uses only id.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class OperationEvent(
    val id: String,
    val batch: String, // 批次
    val image: String? = "",
    val content: String? = "",
    val btnDesc: String, //未参加情况下展示文案
    val btnDescLogged: String,//参加情况下展示文案
    val title: String,
    val hasJoined: Boolean, // 是否已参加
    val joinedTitle: String? = "", // 已参加时的标题
    val joinedContent: String? = "" // 已参加时的内容
) {
    fun isOffline() : Boolean {
        // Only an id of exactly "0" marks the event offline.
        return "0" == id
    }
    // joinedTitle 和 joinedContent 不参与比较
    override fun equals(other: Any?): Boolean {
        if (other !is OperationEvent) {
            return false
        }
        if (other.id == id &&
            other.image == image &&
            other.batch == batch &&
            other.content == content  &&
            other.hasJoined == hasJoined  &&
            other.title == title  &&
            other.btnDesc == btnDesc  &&
            other.btnDescLogged == btnDescLogged) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashing only id stays consistent with equals, because equal events always share an id.
        return id.hashCode()
    }
}
