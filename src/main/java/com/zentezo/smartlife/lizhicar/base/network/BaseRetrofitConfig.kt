/*
 * Default IRetrofitConfig that hands client creation to BaseOkHttpClient and Retrofit creation to
 * BaseRetrofit.
 */
package com.zentezo.smartlife.lizhicar.base.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

open class BaseRetrofitConfig : IRetrofitConfig{

    /**
     * Must be assigned before initRetrofit; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseUrl: String

    override fun initOkHttpClient(vararg interceptors: Interceptor): OkHttpClient {
        return BaseOkHttpClient.create(*interceptors)
    }

    override fun initRetrofit(): Retrofit {
        return BaseRetrofit.create(baseUrl)
    }
}
