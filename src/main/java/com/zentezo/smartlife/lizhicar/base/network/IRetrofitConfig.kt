/*
 * Supplies the OkHttp client and the shared Retrofit that BaseRetrofit builds its instances from.
 */
package com.zentezo.smartlife.lizhicar.base.network

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface IRetrofitConfig {
    fun initOkHttpClient(vararg interceptors: Interceptor): OkHttpClient

    fun initRetrofit(): Retrofit
}
