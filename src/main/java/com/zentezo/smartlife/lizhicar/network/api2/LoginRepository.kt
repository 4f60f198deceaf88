/*
 * Sends login-related requests through Api2Service: asking for a verification code, logging in
 * with phone and code, logging out, and fetching user info or a config value by key. The three
 * body-sending methods build a HashMap, turn it into JSON with LizhiRepository's Gson and wrap it
 * as a UTF-8 JSON RequestBody. The lazily created service proxy is shared by all instances.
 */
package com.zentezo.smartlife.lizhicar.network.api2

import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.bean.BaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import okhttp3.MediaType
import okhttp3.RequestBody

class LoginRepository {
    companion object {
        private val sApiService = lazy {
            BaseRetrofit.get().create(Api2Service::class.java)
        }

        private val apiService
            get() = sApiService.value
    }

    suspend fun sendVerifyCode2(
        phone: String
    ): BaseResponse<String> {
        val bMap = HashMap<String, Any>()
        // A phone without the "86-" prefix gets it added, so "5551234" is sent as "86-5551234",
        // while "86-5551234" is left unchanged.
        bMap["phone"] = if (!phone.startsWith("86-")) "86-" + phone else phone
        // type is always the string "1" for this request.
        bMap["type"] = "1"
        val bodyStr = LizhiRepository.gson.toJson(bMap)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr)
        return apiService.sendVerifyCode(requestBody)
    }

    suspend fun login2(phone: String, code: String): BaseResponse<UserInfo> {
        val bMap = HashMap<String, Any>()
        // Normalizes the phone the same way sendVerifyCode2 does, so both requests carry the same
        // number format.
        bMap["phone"] = if (!phone.startsWith("86-")) "86-" + phone else phone
        bMap["code"] = code
        val bodyStr = LizhiRepository.gson.toJson(bMap)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr)
        return apiService.login(requestBody)
    }

    suspend fun logout2(
        loginTimeStamp: String
    ): BaseResponse<String> {
        val bMap = HashMap<String, Any>()
        bMap["loginTimeStamp"] = loginTimeStamp
        val bodyStr = LizhiRepository.gson.toJson(bMap)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr)
        return apiService.logout(requestBody)
    }

    suspend fun getUserInfo(userId: String): BaseResponse<UserInfoRespData> =
        apiService.userInfo(userId)

    suspend fun getNormalConf3(
        key: String
    ): BaseResponse<String> {
        return apiService.getNormalConf(key)
    }
}
