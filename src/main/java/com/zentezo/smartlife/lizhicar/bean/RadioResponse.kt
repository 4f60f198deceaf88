/*
 * Describes one radio; equality and hash use only id, so radios differing in other fields count as
 * equal.
 */
package com.zentezo.smartlife.lizhicar.bean

data class RadioResponse(
    val id: Long,
    val name: String,
    val programNum: Int,
    val intro: String,
    val playNum: Long,
    val likeNum: Long,
    val cover: String,
    val uploadTime: String,
) {
    override fun equals(other: Any?): Boolean {
        // Any other type goes to Any.equals, which compares references.
        return if (other is RadioResponse) {
            other.id == this.id
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
