/*
 * Turns the drawable into a bitmap in the caller's coroutine context, then switches to the main
 * dispatcher to apply it through BlurProgramCoverApply.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BlurProgramCoverTask(
    private val drawable: Drawable?,
    private val programCover: String,
    private val model: MainViewModel2
) {
    suspend fun run() {
        // A null drawable ends the task and applies nothing.
        val bitmap = drawable?.toBitmap() ?: return
        withContext(Dispatchers.Main) {
            BlurProgramCoverApply(bitmap, programCover, model).apply()
        }
    }
}
