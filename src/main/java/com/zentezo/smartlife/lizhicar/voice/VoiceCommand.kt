/*
 * Carries one voice command plus a duration that defaults to zero.
 */
package com.zentezo.smartlife.lizhicar.voice

data class VoiceCommand(
    val command: COMMAND,
    val duration: Int = 0
)
