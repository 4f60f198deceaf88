package com.zentezo.smartlife.lizhicar.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import com.zentezo.smartlife.lizhicar.MainApplication

/**
 * AndroidID 获取工具类
 */
object AndroidIdProvider {

    /**
     * Read once, on first access to this object, so MainApplication.getContext() must be set before
     * then or the !! throws.
     */
    private val appContext: Context = MainApplication.getContext()!!

    /**
     * 读取android_id
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        return Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
