package com.zentezo.smartlife.lizhicar.bean

/**
 * 列表中的一项；没有代码读取它的字段
 */
class LoginRespData
