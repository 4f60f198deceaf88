package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 用户和声音关系
 */
data class UserVoiceRelationPojo(var hadBuy: Boolean = true)
