package com.zentezo.smartlife.lizhicar.live.data

/**
 * 用户信息类
 * @param userId 用户id
 * @param name 用户名称
 * @param podcastId 播客id
 * @param podcastName 播客名称
 * @param podcastPortrait 播客头像
 */
data class TargetUser(
    val userId: Long,
    val name: String,
    val podcastId: String,
    val podcastName: String,
    val podcastPortrait: String
)
