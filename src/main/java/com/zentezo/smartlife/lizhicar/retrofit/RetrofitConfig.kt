/*
 * Supplies the network setup for BaseRetrofitConfig: an OkHttpClient with fixed timeouts and two
 * interceptors, and a Retrofit built from ApiConfig's base URL.
 */
package com.zentezo.smartlife.lizhicar.retrofit

import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofitConfig
import com.zentezo.smartlife.lizhicar.interceptor.HeaderInterceptor
import com.zentezo.smartlife.lizhicar.interceptor.LogInterceptor2
import com.zentezo.smartlife.lizhicar.network.api.ApiConfig
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RetrofitConfig : BaseRetrofitConfig() {

    /**
     * HeaderInterceptor is added before LogInterceptor2, so the logged request already shows the
     * added headers, with the token masked.
     */
    override fun initOkHttpClient(vararg interceptors: Interceptor): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(LogInterceptor2("okhttp"))
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(5L, TimeUnit.SECONDS)
        return clientBuilder.build()
    }


    override fun initRetrofit(): Retrofit {
        return BaseRetrofit.create(ApiConfig.instance.getBaseUrl())
    }


}
