/*
 * A success flag with an optional RegisterDone result that may be null.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class RegisterResponse(val success: Boolean, val response: RegisterDone?)
