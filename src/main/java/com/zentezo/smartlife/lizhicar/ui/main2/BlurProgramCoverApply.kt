/*
 * Stores a loaded cover bitmap and title in the shared player state cache, then tells the view
 * model the cover changed.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.Bitmap
import com.zentezo.smartlife.lizhicar.cache.PlayerStateCache
import com.zentezo.smartlife.lizhicar.channel.ChannelManager

internal class BlurProgramCoverApply(
    private val bitmap: Bitmap,
    private val programCover: String,
    private val model: MainViewModel2,
) {
    fun apply() {
        // For a custom channel the cached cover is left as is, and only the title is replaced.
        if (ChannelManager.isCustomChannel().not()) {
            PlayerStateCache.setCover(bitmap)
        }
        PlayerStateCache.setCurrentTitle(programCover)
        model.notifyCoverChanged()
    }
}
