/*
 * Sets up a config request on a given Execute. It attaches a success handler and a failure handler
 * that both report to the same result callback, then starts the request through the loader's
 * repository.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class ConfigQuickLaunchBlock(
    private val dialogHasShowed: Boolean,
    private val result: ((cacheSize: Int, tagName: String) -> Unit)?,
    private val currentTag: String,
    private val loader: NextPageLoader,
) : (BaseViewModel<LizhiRepository>.Execute<String>) -> Unit {
    override fun invoke(it: BaseViewModel<LizhiRepository>.Execute<String>) {
        it.onSuccess(
            ConfigSuccessHandler(
                it,
                dialogHasShowed,
                result
            )
        )
        // Only the failure path uses currentTag; on success the reported tag comes from the server
        // config instead.
        it.onFail(
            ConfigFailHandler(
                it,
                result,
                currentTag
            )
        )
        // The handlers are attached before the request is started.
        it.request(ConfigRequest(loader))
    }
}
