/*
 * Fetches the normal config from the server by calling the loader's repository with the fixed
 * argument "1", logging first, and returns the response unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.ext.Logger2
import kotlinx.coroutines.CoroutineScope

internal class ConfigRequest(private val loader: NextPageLoader) :
    suspend (CoroutineScope) -> IBaseResponse<out String?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<out String?> {
        Logger2.infoSelf(scope, "getConfig from server")
        return loader.mRepository.getNormalConf("1")
    }
}
