package com.zentezo.smartlife.lizhicar.utils

object ImageUrlHelper {
    private var thumbWidth = 644
    private var thumbHeight = 644
    fun getThumbHeight(): Int = thumbHeight
    fun getThumbWidth(): Int = thumbWidth
    /**
     * The size goes before the first '.' of the file name, e.g. "img/cdn/a.jpg" becomes
     * "img/cdn/a_644x644.jpg". With no '.' there, substring throws and the URL is returned unchanged.
     */
    fun buildThumbUrl(url: String): String {
        if (url.isEmpty()) return ""
        // Only URLs containing "cdn" are rewritten.
        if (!url.contains("cdn")) return url
        return try {
            var newUrl = url
            val dot = newUrl.indexOf(".", newUrl.lastIndexOf("/") + 1)
            val suffix = newUrl.substring(dot)
            newUrl = newUrl.substring(0, dot)
            newUrl = "${newUrl}_${thumbWidth}x${thumbHeight}$suffix"
            newUrl
        } catch (_: Exception) {
            url
        }
    }

    // 仅使用宽度拼接正方形尺寸后缀
    fun buildSquareUrl(url: String, w: Int, h: Int): String {
        // h is ignored: w=200 gives "_200x200".
        if (url.isEmpty()) return ""
        if (!url.contains("cdn")) return url
        return try {
            var newUrl = url
            val dot = newUrl.indexOf(".", newUrl.lastIndexOf("/") + 1)
            val suffix = newUrl.substring(dot)
            newUrl = newUrl.substring(0, dot)
            newUrl = "${newUrl}_${w}x${w}$suffix"
            newUrl
        } catch (_: Exception) {
            url
        }
    }

    /**
     * There is no "cdn" check, so any URL whose file name contains a '.' is rewritten.
     */
    fun buildSizedUrl(url: String, w: Int, h: Int): String {
        if (url.isEmpty()) return ""
        return try {
            var newUrl = url
            val dot = newUrl.indexOf(".", newUrl.lastIndexOf("/") + 1)
            val suffix = newUrl.substring(dot)
            newUrl = newUrl.substring(0, dot)
            newUrl = "${newUrl}_${w}x${h}$suffix"
            newUrl
        } catch (_: Exception) {
            url
        }
    }
}
