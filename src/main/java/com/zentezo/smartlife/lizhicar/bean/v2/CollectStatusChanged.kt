/*
 * Carries a list position and its new collected state as one change event.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class CollectStatusChanged(
    val position: Int,
    val collect: Boolean
)
