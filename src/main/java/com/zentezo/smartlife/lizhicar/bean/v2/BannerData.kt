/*
 * Holds a banner's cover address and its action as a JSON string, which Gson parses into
 * BannerAction on every call.
 */
package com.zentezo.smartlife.lizhicar.bean.v2

import com.zentezo.smartlife.lizhicar.ext.GsonUtils

data class BannerData(
    var cover: String, //封面地址
    var action: String
) {
    fun isSupportActon(): Boolean {
        // Any exception while parsing or checking the type yields false, so a malformed action
        // counts as unsupported.
        return try {
            val action = GsonUtils.getGson().fromJson(action, BannerAction::class.java)
            action.isLiveAction() || action.isPlayerAction() || action.isOperationalAction()
        } catch (e: Exception) {
            false
        }
    }

    // 解析action字段，解析失败返回null
    fun getBannerAction(): BannerAction? = try {
        GsonUtils.getGson().fromJson(action, BannerAction::class.java)
    } catch (e: Exception) {
        null
    }
}
