/*
 * Holds a user's profile details as mutable, non-null fields.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

/**
 * 个人信息详情
 */
class UserInfoDetail(
    var id: String,
    var name: String,
    var gender: Int,
    var band: String,
    var portrait: String,
    var birthday: String,
    var createTime: String
){
    /**
     * A plain class gets no generated toString, so every field is listed here by hand.
     */
    override fun toString(): String {
        return "UserInfoDetail(id='$id', name='$name', gender=$gender, band='$band', portrait='$portrait', birthday='$birthday', createTime='$createTime')"
    }
}
