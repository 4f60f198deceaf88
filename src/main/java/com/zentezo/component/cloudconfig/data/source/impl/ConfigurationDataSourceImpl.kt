/*
 * Fetches remote config over HTTP and keeps each namespace's configs as a JSON string in a
 * concurrent map. requestConfiguration builds the call, enqueues it and reports through the
 * callback from OkHttp's thread, but it never writes the map itself. Results enter the map only
 * through cacheConfiguration. getConfiguration reads a namespace's JSON back out, and clearCache
 * or clearCaches drop one entry or all of them.
 */
package com.zentezo.component.cloudconfig.data.source.impl

import com.zentezo.component.cloudconfig.data.ConfigRequestBody
import com.zentezo.component.cloudconfig.data.ConfigResult
import com.zentezo.component.cloudconfig.data.source.ConfigurationDataSource
import com.zentezo.component.cloudconfig.util.ConfigMapper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Posts {"configKeys": {namespace: version}} to host + "/config/fetch" with appId, version, token,
 * sign and platform as query parameters, and reads a ConfigResult; rcode 0 is success. Keeps the
 * JSON of each namespace's configs in memory.
 */
internal class ConfigurationDataSourceImpl : ConfigurationDataSource {
    /**
     * The OkHttp client is built by OkHttpClientInitializer on first use and then reused for every
     * request.
     */
    private val client by lazy(OkHttpClientInitializer)

    /**
     * Keyed by namespace, holding that namespace's configs serialized back to JSON. Being a
     * ConcurrentHashMap, it can be written from callback threads and read elsewhere without extra
     * locking.
     */
    private val cache = ConcurrentHashMap<String, String>()

    override fun cacheConfiguration(configResult: ConfigResult) {
        // A null data map changes nothing. A namespace whose entry or configs is null keeps its
        // old cached JSON rather than being removed.
        configResult.data?.forEach { (namespace, configuration) ->
            configuration?.configs?.let { cache[namespace] = ConfigMapper.toJson(it) }
        }
    }

    override fun clearCache(str: String) {
        cache.remove(str)
    }

    override fun clearCaches() {
        cache.clear()
    }

    override fun getConfiguration(str: String): String? {
        return cache[str]
    }

    override fun requestConfiguration(
        str: String,
        str2: String,
        str3: String,
        str4: String,
        str5: String,
        str6: String,
        hashMap: HashMap<String, Int>,
        callback: ConfigurationDataSource.Callback
    ) {
        // HttpUrl.parse returns null for a host string that is not a well-formed http or https
        // URL, for example one with no scheme. That case goes to onError at once, and no request
        // is made.
        val url = HttpUrl.parse("$str/config/fetch")
        if (url == null) {
            callback.onError(IllegalArgumentException("bad host $str"))
            return
        }
        val body = ConfigRequestBody().apply { configKeys = hashMap }
        // addQueryParameter percent-encodes each value, so tokens and signs with special
        // characters arrive intact. The body is the request object serialized by ConfigMapper.
        val request = Request.Builder()
            .url(
                url.newBuilder().addQueryParameter("appId", str2).addQueryParameter("version", str3)
                    .addQueryParameter("token", str4).addQueryParameter("sign", str5)
                    .addQueryParameter("platform", str6).build()
            )
            .post(RequestBody.create(MediaType.parse("application/json"), ConfigMapper.toJson(body)))
            .build()
        // enqueue returns at once. Both paths below run on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // The body can be read only once. A missing body gives null text, which is
                    // passed to fromJson as it is.
                    val text = response.body()?.string()
                    val result = ConfigMapper.fromJson(text)
                    // Success needs both a 2xx status and rcode 0. A 200 answer with rcode 5 is an
                    // error, and so is a null result, since null never equals 0.
                    if (!response.isSuccessful || result?.rcode != 0) {
                        callback.onError(IOException("config answer ${response.code()}: ${result?.msg}"))
                    } else {
                        callback.onSuccess(result)
                    }
                } catch (e: Exception) {
                    // Any exception raised here, from reading, from parsing or from onSuccess
                    // itself, goes to onError.
                    callback.onError(e)
                } finally {
                    // Closing in finally frees the connection whichever path was taken.
                    response.close()
                }
            }
        })
    }
}
