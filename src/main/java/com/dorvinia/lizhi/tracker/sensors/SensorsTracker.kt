/*
 * Adapts the Sensors analytics SDK to the Tracker interface. init must run first: it starts the
 * SDK singleton, registers fixed super properties and installs a dynamic-property hook. Every
 * other method forwards to SensorsDataAPI.sharedInstance(). The only state kept here is the
 * dynamic-property lambda, which the hook reads each time the SDK asks for it.
 */
package com.dorvinia.lizhi.tracker.sensors

import android.app.Activity
import android.content.Context
import android.view.View
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties
import com.dorvinia.lizhi.identify.DeviceIdManager
import com.dorvinia.lizhi.tracker.Tracker
import com.dorvinia.lizhi.tracker.TrackerSystemInfo
import com.dorvinia.lizhi.tracker.options.TrackOptions
import com.dorvinia.lizhifm.lzlogan.Logz
import org.json.JSONObject

class SensorsTracker : Tracker {
    /**
     * The hook registered in init reads this field on each call rather than capturing it, so it
     * may be set before or after init. While it is null, the hook returns null and no dynamic
     * properties are added.
     */
    private var dynamicProperties: (() -> JSONObject)? = null

    override fun init(context: Context, options: TrackOptions, saConfig: SAConfigOptions) {
        SensorsDataAPI.startWithConfigOptions(context, saConfig)
        val sa = SensorsDataAPI.sharedInstance()
        // These static properties go on every event: device id, app version code, the identifiers
        // from options and the GMT offset taken at init time. putOpt skips a null value instead of
        // throwing, so a missing device id just leaves out that key.
        val globalProperties = JSONObject().apply {
            putOpt("app_device_id", DeviceIdManager.deviceId)
            putOpt("build", TrackerSystemInfo.getAppVersionCode(context))
            putOpt("platform_name", options.appName)
            putOpt("appkey", options.appKey)
            putOpt("product_id", options.productId)
            putOpt("build_type", options.buildType)
            putOpt("timezone", TrackerSystemInfo.getGmtOffset())
        }.also {
            sa.registerSuperProperties(it)
        }
        sa.registerDynamicSuperProperties(object : SensorsDataDynamicSuperProperties {
            override fun getDynamicSuperProperties(): JSONObject? {
                return dynamicProperties?.invoke()
            }
        })
    }

    override fun login(uid: String) {
        SensorsDataAPI.sharedInstance().login(uid)
    }

    override fun login(uid: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().login(uid, properties)
    }

    override fun logout() {
        SensorsDataAPI.sharedInstance().logout()
    }

    override fun registerProperties(properties: JSONObject) {
        SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
    }

    override fun registerDynamicProperties(dynamic: () -> JSONObject) {
        dynamicProperties = dynamic
    }

    override fun track(event: String) {
        SensorsDataAPI.sharedInstance().track(event)
    }

    override fun track(event: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(event, properties)
    }

    override fun trackImmediate(event: String) {
        trackImmediate(event, JSONObject())
    }

    /**
     * Records the event and then calls flushSync, so the SDK is asked to send it synchronously
     * before this returns. The one-argument overload passes an empty JSONObject.
     */
    override fun trackImmediate(event: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().track(event, properties)
        SensorsDataAPI.sharedInstance().flushSync()
    }

    override fun trackInstall() {
        SensorsDataAPI.sharedInstance().trackAppInstall()
    }

    override fun trackInstall(properties: JSONObject) {
        SensorsDataAPI.sharedInstance().trackAppInstall(properties)
    }


    /**
     * Both branches look the same, but the smart cast makes Kotlin bind the first call to the
     * Activity overload and the second to the Object overload.
     */
    override fun trackViewScreen(view: Any) {
        if (view is Activity) {
            SensorsDataAPI.sharedInstance().trackViewScreen(view)
        } else {
            SensorsDataAPI.sharedInstance().trackViewScreen(view)
        }
    }

    override fun trackViewScreen(url: String, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().trackViewScreen(url, properties)
    }


    override fun trackClick(view: View, properties: JSONObject) {
        SensorsDataAPI.sharedInstance().trackViewAppClick(view, properties)
    }

    override fun trackClick(view: View) {
        SensorsDataAPI.sharedInstance().trackViewAppClick(view)
    }

    /**
     * true calls the static enableSDK. false changes nothing in the SDK and only writes an error
     * through Logz.
     */
    override fun enableDataCollect(enable: Boolean) {
        if (enable) {
            SensorsDataAPI.enableSDK()
        } else {
            Logz.errorArgs("LZTracker agreement refuse!")
        }
    }

    override fun flush() {
        SensorsDataAPI.sharedInstance().flush()
    }
}
