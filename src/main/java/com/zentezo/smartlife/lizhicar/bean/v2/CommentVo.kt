package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 口令广场数据回调包装
 * @param id 评论的id
 * @param userIcon 评论的用户头像
 * @param content 打赏类型就是 打赏的文字描述，评论类型，就是评论的文本
 */

data class CommentVo(
    val id: String,
    val nickname: String,
    val userIcon: String,
    val content: String,
    val crtTime: String
    )
