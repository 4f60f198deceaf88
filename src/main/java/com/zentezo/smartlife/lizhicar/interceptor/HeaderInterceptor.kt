/*
 * Stamps every outgoing request with a fixed set of identity and session headers, then passes it
 * down the OkHttp chain. intercept builds the new request through addHeaders, which reads
 * ChannelManager, Constants and LoginManager at call time, so a change of login shows up on the
 * next request.
 */
package com.zentezo.smartlife.lizhicar.interceptor

import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * @description 请求头拦截器
 */
class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val newRequest = addHeaders(oldRequest)
        return chain.proceed(newRequest)
    }

    /**
     * 添加请求头
     */
    private fun addHeaders(request: Request): Request {
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names leaves with two values for it.
        return request.newBuilder().apply {
            addHeader("X-Channel", ChannelManager.getChannelSignature())
            addHeader("X-LZDEVICE", Constants.deviceId)
            addHeader("X-LZDEVICETYPE", "Android")
            addHeader("X-LZSOURCE", ChannelManager.getChannelSignature())
            addHeader("X-LZVERSION", Constants.version)
            addHeader("User-Agent", Constants.version)
            addHeader("X-LZAppId", Constants.appId)
            addHeader("X-LZSubAppId", Constants.channelId)
            addHeader("X-LZUSERID", LoginManager.userId)
            addHeader("X-LZTOKEN", LoginManager.sessionKey)
            addHeader("X-LZUSERTYPE", 0.toString())
            addHeader("X-LZROUTE", 1.toString())
        }.build()
    }

}
