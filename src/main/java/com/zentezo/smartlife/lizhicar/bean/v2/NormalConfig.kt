/*
 * Groups four non-null string settings: service, privacy, feedback and rule.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class NormalConfig(
    val service: String,
    val privacy: String,
    val feedback: String,
    val rule: String
)
