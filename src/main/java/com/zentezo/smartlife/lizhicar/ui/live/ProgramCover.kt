/*
 * Caches the cover bitmap in PlayerStateCache and stores the programCover string as the current
 * title, not the title from liveInfoData.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.graphics.Bitmap
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.cache.PlayerStateCache

internal fun applyProgramCover(viewModel: LiveViewModel, bitmap: Bitmap, programCover: String) {
    PlayerStateCache.setCover(bitmap)
    PlayerStateCache.setCurrentTitle(programCover)
    val liveInfo: LiveInfo? = viewModel.liveInfoData.value
    liveInfo?.title
}
