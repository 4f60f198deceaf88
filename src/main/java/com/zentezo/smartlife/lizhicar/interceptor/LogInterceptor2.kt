/*
 * Logs each request and response passing through the OkHttp chain, prefixing every line with the
 * configured tag. intercept logs the request, proceeds, and passes the response to logResponse;
 * the caller receives whatever logResponse returns. Bodies are printed only when isPlainTextType
 * accepts their media type. A text response body is read in full and replaced with a rebuilt body,
 * so code further down can still read it. logLong splits messages longer than 4000 characters.
 */
package com.zentezo.smartlife.lizhicar.interceptor

import android.text.TextUtils
import com.zentezo.smartlife.lizhicar.ext.errorWithTag
import com.zentezo.smartlife.lizhicar.ext.infoWithTag
import java.io.IOException
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

/**
 * 日志拦截器
 */
class LogInterceptor2(
    tagName: String?,
    logResponseBody: Boolean = true
) : Interceptor {

    /**
     * A null or empty tagName falls back to "OkHttpUtils", so tag is never null and the later
     * tag!! cannot throw.
     */
    private val tag: String? = if (TextUtils.isEmpty(tagName)) "OkHttpUtils" else tagName
    /**
     * When false, logResponse skips the body entirely and never consumes it.
     */
    private val logResponseBody: Boolean = logResponseBody

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()

        logRequest(request)
        val response: Response = chain.proceed(request)
        // The result of logResponse must be returned in place of response, because logging a text
        // body consumes the original stream.
        return logResponse(response)
    }

    private fun requestBodyText(request: Request): String {
        return try {
            // The copy shares the original body; writeTo serialises it into a local Buffer, which
            // is decoded as UTF-8 only for display.
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body()?.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: IOException) {
            "something error when show requestBody."
        }
    }

    /**
     * 是否是文字类型 (text/json, text/xml, text/html)
     */
    private fun isPlainTextType(mediaType: MediaType): Boolean {
        // Example: text/plain matches by type, application/json matches by subtype, and
        // multipart/form-data matches neither, so it is not printed.
        if (mediaType.type() == "text") {
            return true
        }
        return (mediaType.subtype() == "json"
                || mediaType.subtype() == "xml"
                || mediaType.subtype() == "html"
                || mediaType.subtype() == "webviewhtml")
    }

    /**
     * 打印请求日志
     * @param request 请求
     */
    private fun logRequest(request: Request) {
        try {
            val url: String = request.url().toString()
            val headers: Headers = request.headers()

            logLong(tag!!, "========request'log=======start")
            logLong(tag, "method : " + request.method())
            logLong(tag, "url : $url")
            if (headers.size() > 0) {
                var i = 0
                val count = headers.size()
                while (i < count) {
                    val name: String = headers.name(i)
                    // 不把登录令牌写入日志
                    val value = if (name.equals("X-LZTOKEN", ignoreCase = true)) "***" else headers[name]
                    logLong(tag, "HEADER==>$name:$value")
                    i++
                }
            }

            val requestBody: RequestBody? = request.body()
            if (requestBody != null) {
                val requestBodyContentType = requestBody.contentType()
                // A body without a content type is skipped: neither its type nor its content is
                // logged.
                if (requestBodyContentType != null) {
                    logLong(tag, "requestBody's contentType : $requestBodyContentType")
                    if (isPlainTextType(requestBodyContentType)) {
                        logLong(tag, "requestBody's content : ${requestBodyText(request)}")
                    } else {
                        logLong(tag, "requestBody's content :  maybe [file part] , too large too print , ignored!")
                    }
                }
            }
            logLong(tag, "========request'log=======end")
            logLong(tag, " ")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 打印响应日志
     * @param response 响应
     */
    private fun logResponse(response: Response): Response {
        try {
            logLong(tag!!, "\n========response'log=======start")
            val httpResponse = response.newBuilder().build()
            logLong(tag, "url : " + httpResponse.request().url())
            logLong(tag, "code : " + httpResponse.code())
            logLong(tag, "protocol : " + httpResponse.protocol())
            if (!TextUtils.isEmpty(httpResponse.message())) {
                logLong(tag, "message : " + httpResponse.message())
            }

            if (logResponseBody) {
                val responseBody = httpResponse.body()
                if (null != responseBody) {
                    val mediaType = responseBody.contentType()
                    if (null != mediaType) {
                        logLong(tag, "responseBody's contentType : $mediaType")
                        if (isPlainTextType(mediaType)) {
                            // string() reads the whole body into memory and closes it, which is
                            // why a new body is built from the text and returned in place of
                            // response.
                            val responseBodyString = responseBody.string()
                            logLong(tag, "responseBody's content : $responseBodyString")
                            logLong(tag, "========response'log=======end")
                            logLong(tag, " ")
                            val body = ResponseBody.create(mediaType, responseBodyString)
                            return response.newBuilder().body(body).build()
                        } else {
                            logLong(
                                tag,
                                "responseBody's content :  maybe [file part] , too large too print , ignored!"
                            )
                        }
                    }
                }

            }

            logLong(tag, "========response'log=======end\n")
            logLong(tag, " ")
        } catch (e: Exception) {
            e.message?.errorWithTag()
        }
        return response
    }


    /**
     * Splits at most once: a 9000-character message is logged as its first 4000 characters, then
     * the remaining 5000 in one piece.
     */
    private fun logLong(tag: String, msg: String) {
        if (msg.length <= 4000) {
            "$tag : $msg".infoWithTag()
        } else {
            val first4000 = msg.substring(0, 4000)
            "$tag : $first4000".infoWithTag()
            val next = msg.substring(4000)
            "$tag : $next".infoWithTag()
        }
    }

}
