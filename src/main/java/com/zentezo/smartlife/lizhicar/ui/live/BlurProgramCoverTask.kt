/*
 * Turns a cover drawable into a blurred background bitmap for the live room. It first hands the
 * unblurred bitmap to applyProgramCover on the main thread, then blurs it twice off that thread,
 * logging and giving up if any step returns null. The result goes into LiveRoomCache.coverBitmap
 * only if programCover still matches PlayerStateCache's current title. That way a slow blur for an
 * older cover cannot overwrite a newer one.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmapOrNull
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomCache
import com.zentezo.smartlife.lizhicar.cache.PlayerStateCache
import com.zentezo.smartlife.lizhicar.ext.Logger2
import io.alterac.blurkit.BlurKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 处理图片
 */

internal suspend fun CoroutineScope.blurProgramCover(
    drawable: Drawable?,
    programCover: String?,
    viewModel: LiveViewModel
) {
    // A null drawable, or one with no bitmap form, ends the call quietly before anything is
    // applied.
    if (drawable == null) return

    val oldCoverBitmap = drawable.toBitmapOrNull() ?: return

    withContext(Dispatchers.Main) {
        // A null cover name is passed as an empty string.
        applyProgramCover(viewModel, oldCoverBitmap, programCover ?: "")
    }

    var bitmap: Bitmap? = Bitmap.createBitmap(oldCoverBitmap) ?: kotlin.run {
        Logger2.errorSelf(this@blurProgramCover, "createBitmap失败，currentProgramCover=${programCover}")
        return
    }

    // 连续模糊两次
    bitmap = BlurKit.getInstance().blur(bitmap, 25) ?: kotlin.run {
        Logger2.errorSelf(
            this@blurProgramCover,
            "高斯模糊1失败，currentProgramCover=${programCover}"
        )
        return
    }
    bitmap = BlurKit.getInstance().blur(bitmap, 25) ?: kotlin.run {
        Logger2.errorSelf(
            this@blurProgramCover,
            "高斯模糊2失败，currentProgramCover=${programCover}"
        )
        return
    }

    withContext(Dispatchers.Main) {
        // The check runs on the main thread after both blurs, so it compares against the title
        // current at the moment of writing, not at the start.
        if (programCover != PlayerStateCache.getCurrentTitle()) {
            Logger2.warnSelf(
                this,
                "不更新，非最后一个封面，mLastProgramCover=${PlayerStateCache.getCurrentTitle()},currentProgramCover=$programCover"
            )
            return@withContext
        }

        LiveRoomCache.coverBitmap.value = bitmap

        Logger2.infoSelf(this, "bgUpdateResult update,programCover=$programCover")
    }
}
