package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 评论内容
 * @property content String
 * @property userId String
 */
data class CommentPojo(
    val content: String,
    val userId: String,
)
