/*
 * Each call creates a new PodCastViewModel rather than sharing one.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.ui.podcast.PodCastViewModel

internal object PodCastViewModelFactory : () -> PodCastViewModel {
    override fun invoke(): PodCastViewModel = PodCastViewModel()
}
