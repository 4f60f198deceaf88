package com.zentezo.smartlife.lizhicar.bean

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

/**
 * The JSON envelope of every Api2Service result; the field names are the server's.
 */
data class BaseResponse<T>(
    override val rcode: Int = 0,
    override val msg: String? = "",
    override val data: T? = null
) : IBaseResponse<T>
