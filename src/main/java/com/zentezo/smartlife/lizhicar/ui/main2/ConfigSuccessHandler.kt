/*
 * Parses the server's config JSON into NormalConfigType3, saves its cache size and tag names to
 * MMKV, and reports the cache size and a tag to the result callback. Any exception thrown while
 * parsing or saving is caught and logged, so in that case the callback may not be called.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.NormalConfigType3
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ConfigSuccessHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
    private val dialogHasShowed: Boolean,
    private val result: ((cacheSize: Int, tagName: String) -> Unit)?,
) : (String?) -> Unit {
    override fun invoke(json: String?) {
        // A null body ends here with no callback, and the loaded flag is left as it was.
        if (json == null) return
        try {
            // The flag is raised before parsing, so it stays true even if the JSON then fails to
            // parse.
            NextPageLoader.configLoaded.compareAndSet(false, true) //已从服务端拿到配置

            val normalConfigType3 =
                GsonUtils.getGson().fromJson(json, NormalConfigType3::class.java)


            //保存服务器配置的视频点播缓存大小信息
            val cacheSize = normalConfigType3.videoCacheSize
            val tagName = normalConfigType3.recommandTagName
            execute.putMmkvValue("MMKVKEY_CACHE_SIZE", cacheSize)
            execute.putMmkvValue("MMKVKEY_RECOMMEND_TAG_NAME", tagName)
            // Once the dialog has shown, the fixed tag "热门" is reported instead of the server's
            // tag, though the server's tag is still saved above.
            if (dialogHasShowed) {
                result?.invoke(cacheSize, "热门")
            } else {
                result?.invoke(cacheSize, tagName)
            }

            /** 周榜名称 */
            val tagWeeklyName = normalConfigType3.recommandWeeklyTagName
            // The weekly and new-podcast names are saved only after the callback has already run.
            execute.putMmkvValue("MMKVKEY_RECOMMAND_WEEKLY_TAG_NAME", tagWeeklyName)
            /** 热门新人榜 */
            val recommandNewPodcastTagName = normalConfigType3.recommandNewPodcastTagName
            execute.putMmkvValue("MMKVKEY_RECOMMAND_NEWPODCASTTAGNAME", recommandNewPodcastTagName)
            Logger2.infoSelf(
                execute,
                "getConfig success: $json,normalConfigType3=$normalConfigType3"
            )
        } catch (e: Exception) {
            Logger2.errorSelf(execute, "getConfig, e= ${e.message}")
        }
    }
}
