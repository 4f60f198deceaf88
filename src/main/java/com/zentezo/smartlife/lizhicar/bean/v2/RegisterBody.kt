/*
 * A data holder that carries one required id string.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class RegisterBody(val id: String)
