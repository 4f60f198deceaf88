package com.zentezo.smartlife.lizhicar.base.network

/**
 * The response envelope of every server call: {"rcode":0,"msg":"","data":<T>}, where rcode 0 is success.
 */
interface IBaseResponse<out T> {
    val rcode: Int
    val msg: String?
    val data: T?

    fun isSuccess(): Boolean = rcode == 0
}
