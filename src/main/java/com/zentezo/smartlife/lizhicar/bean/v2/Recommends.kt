/*
 * Holds a list of recommended items and the current voice id; both may be null.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class Recommends(var recommends: List<RecommandItem>?, var currentVoiceId: String?)
