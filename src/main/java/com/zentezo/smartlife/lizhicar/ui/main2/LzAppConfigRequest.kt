/*
 * Wraps the repository's getLzConfig call so the app config is fetched in a single suspend step.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig

private class LzAppConfigRequest(
    private val model: MainViewModel2
) {
    suspend fun fetch(): IBaseResponse<LzConfig> = model.mRepository.getLzConfig()
}
