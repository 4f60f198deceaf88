/*
 * Gives callers the code, message, data and success flag of any response envelope.
 */
package com.zentezo.smartlife.lizhicar.base.network

/**
 * The response envelope of every server call: {"rcode":0,"msg":"","data":<T>}, where rcode 0 is success.
 */
interface IBaseResponse<out T> {
    fun isSuccess(): Boolean

    fun getCode(): Int

    fun getMessage(): String?

    fun getData(): T?
}
