/*
 * Holds a non-null title and a content string for a finished registration.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class RegisterDone(val registerDoneTitle: String, val registerDoneContent: String)
