/*
 * Plain data holder for a voice track's id, size, type and media file.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

data class VoiceTrackInfoPojo(var trackId: String = "",var size: Int = 0,var type: Int = 0, var mediaFile: String = "")
