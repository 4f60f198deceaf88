/*
 * Publishes the fetched version to versionLiveData after logging it; a null result is published as
 * well, matching what the failure callback sets.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Success callback for version info in main ViewModel
 */
class VersionInfoSuccessCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<Version>,
    private val model: MainViewModel2
) : (Version?) -> Unit {
    override fun invoke(res: Version?) {
        Logger2.infoSelf(execute, "获取版本信息成功$res")
        // LiveData's value setter must run on the main thread.
        model.versionLiveData.value = res
    }
}
