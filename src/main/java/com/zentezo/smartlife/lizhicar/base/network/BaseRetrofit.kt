/*
 * Keeps one IRetrofitConfig, which initRetrofitConfig must set before get or create is called. It
 * builds one shared Retrofit lazily through the config, and a fresh Retrofit per base URL.
 */
package com.zentezo.smartlife.lizhicar.base.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the app's Retrofit configuration (set once at start-up) and the Retrofit built from it.
 */
object BaseRetrofit {
    private lateinit var config: IRetrofitConfig

    /**
     * This is built on the first get() only. A later initRetrofitConfig does not rebuild it.
     */
    private val retrofit: Retrofit by lazy { config.initRetrofit() }

    fun initRetrofitConfig(retrofitConfig: IRetrofitConfig) {
        config = retrofitConfig
    }

    /**
     * Every call builds a new client and a new Retrofit, with Gson conversion and no extra
     * interceptors.
     */
    fun create(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(config.initOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun get(): Retrofit = retrofit
}
