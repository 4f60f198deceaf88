/*
 * Turns the cover URL into a width-by-height thumbnail with ImageUrlHelper.buildSizedUrl, falling
 * back to the avatar URL when that result is empty.
 */
package com.zentezo.smartlife.lizhicar.utils

/**
 * 根据传入宽高从封面 URL 中拼装缩略图。
 * 只有当封面为空时才使用头像 URL。
 */
object CoverUrlPicker {

    fun pickCoverUrl(
        coverUrl: String,
        avatarUrl: String,
        width: Int,
        height: Int
    ): String {
        val coverThumb = ImageUrlHelper.buildSizedUrl(coverUrl, width, height)
        return if (coverThumb.isNotEmpty()) coverThumb else avatarUrl
    }
}
