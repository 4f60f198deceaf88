/*
 * Holds app-wide settings: fixed values, a device id cached in MMKV, and the app version read
 * lazily from the application context.
 */
package com.zentezo.smartlife.lizhicar

import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.zentezo.smartlife.lizhicar.ext.getAppVersion
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.utils.DeviceIdProvider

object Constants {
    private const val DEBUG = false

    val isDebug: Boolean
        get() = DEBUG
    val appId: String
        get() = "YOUR_APP_ID"
    /**
     * Computed once, when Constants is first touched, so the application context (AppContext, set
     * in MainApplication.attachBaseContext) must already be set by then.
     */
    val deviceId: String = loadDeviceId()

    /**
     * Returns the stored id; if it is empty, a new id from DeviceIdProvider is saved so that later
     * launches reuse it.
     */
    private fun loadDeviceId(): String {
        var deviceId = getMmkvValue("deviceId", "")
        if (deviceId.isEmpty()) {
            deviceId = DeviceIdProvider.getDeviceId2(AppContext.getContext())
            putMmkvValue("deviceId", deviceId)
        }
        return deviceId
    }

    val version: String
        get() = versionLazy.value
    /**
     * The last factor is a Long, so 90*24*60*60 = 7,776,000 is widened before the multiply, giving
     * 7,776,000,000 ms with no Int overflow.
     */
    val LOGIN_OUT_OF_DATE_TIME: Long by lazy {
        //登录过期时间，单位毫秒(90天)
        90 * 24 * 60 * 60 * 1000L
    }
    val channelId: String
        get() = "0"

    /**
     * Evaluated on the first read of version and then kept; yields an empty string if no context
     * is set yet.
     */
    private val versionLazy = lazy {
        AppContext.getContext()?.let {
            it.getAppVersion()
        }.orEmpty()
    }
}
