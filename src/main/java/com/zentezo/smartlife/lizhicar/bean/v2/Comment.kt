/*
 * Holds one comment's text, author and like count, with equality based on commentId alone.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class Comment(
    val targetId: String = "",
    val commentId: String = "",
    val content: String = "",
    val laudCount: Int = 0,
    val userName: String = "",
    val userPortrait: String = "",
    val userId: String = "",
    val createTime: String = ""
) {
    /**
     * Equal commentId means equal Comment whatever the other fields hold; hashCode below matches
     * this.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Comment) {
            other.commentId.equals(commentId)
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return commentId.hashCode()
    }
}
