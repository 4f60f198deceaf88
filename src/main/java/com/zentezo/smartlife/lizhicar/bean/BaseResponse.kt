/*
 * Gson fills this envelope from each Api2Service reply, reading "data" into result, and the
 * envelope is read through IBaseResponse.
 */
package com.zentezo.smartlife.lizhicar.bean

import com.google.gson.annotations.SerializedName
import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

/**
 * The JSON envelope of every Api2Service result: {"rcode":0,"msg":"","data":<T>}; rcode 0 is success.
 */
class BaseResponse<T>(
    val rcode: Int = 0,
    val msg: String? = "",
    @SerializedName("data") private val result: T? = null
) : IBaseResponse<T> {
    /**
     * Every constructor value has a default, so a reply without rcode keeps 0 and counts as
     * success.
     */
    override fun isSuccess(): Boolean = rcode == 0

    override fun getCode(): Int = rcode

    override fun getMessage(): String? = msg

    override fun getData(): T? = result

    override fun toString(): String = "BaseResponse(rcode=$rcode, msg=$msg, data=$result)"
}
