/*
 * On a failed version request, logs the message at info level and sets versionLiveData to null, so
 * observers see a null version rather than the previous one.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

/**
 * Fail callback for version info in main ViewModel
 */
class VersionInfoFailCallback(
    private val execute: BaseViewModel<LizhiRepository>.Execute<Version>,
    private val model: MainViewModel2
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.infoSelf(execute, "获取版本信息失败$it")
        model.versionLiveData.value = null
    }
}
