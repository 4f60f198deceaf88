/*
 * Produces an ApiService by having BaseRetrofit.get() create one on every invoke call.
 */
package com.zentezo.smartlife.lizhicar.network.api

import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit

private object ApiServiceFactory : () -> ApiService {
    override fun invoke(): ApiService {
        return BaseRetrofit.get().create(ApiService::class.java)
    }
}
