/*
 * Carries one program's data; its URL and cover may be null.
 */
package com.zentezo.smartlife.lizhicar.bean

data class ProgramResponse(
    val id: Long,
    val name: String,
    val duration: Long,
    val programUrl: String?,
    val programCover: String?,
    val isLastProgram: Boolean
)
