/*
 * Fetches normal config type "3" from the repository, which is the same type number
 * MicroEnableSuccessHandler writes into the JSON before parsing.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

private class MicroEnableRequest(private val model: MainViewModel2) {
    suspend fun fetch(): IBaseResponse<String> {
        return model.mRepository.getNormalConf("3")
    }
}
