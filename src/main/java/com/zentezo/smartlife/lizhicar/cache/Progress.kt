/*
 * Immutable value pairing a progress number with start and end duration text.
 */
package com.zentezo.smartlife.lizhicar.cache

data class Progress(
    val progress: Int,
    val startDuration: String,
    val endDuration: String
)
