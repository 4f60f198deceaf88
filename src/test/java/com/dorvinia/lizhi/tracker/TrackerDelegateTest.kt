/*
 * Sets up TrackerDelegate with TrackOptions and the analytics SDK, captures events through the
 * SDK's track callback, and checks that one tracked event carries its own properties plus the
 * device id, the appkey and the registered dynamic properties.
 */
package com.dorvinia.lizhi.tracker

import android.app.Application
import com.dorvinia.lizhi.identify.DeviceIdManager
import com.dorvinia.lizhi.tracker.options.TrackOptions
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrackerDelegateTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun analyticsEventReachesTheTrackerWithTheAppsProperties() {
        AppContext.init(context)
        TrackerDelegate.init(context, TrackOptions("7", "CarRadio", "key-1", 2), SAConfigOptions("http://127.0.0.1:9/sa"))
        val events = LinkedBlockingQueue<Pair<String, JSONObject>>()
        SensorsDataAPI.sharedInstance().setTrackEventCallBack { name, properties ->
            events.add(name to properties)
            // Returning true lets the captured event carry on through the SDK.
            true
        }
        // The JSON from this supplier must be merged into the tracked event's properties.
        TrackerDelegate.registerDynamicProperties { JSONObject().put("logged_in", true) }
        TrackerDelegate.track("PlayStart", JSONObject().put("program_id", 5))

        val (name, properties) = events.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no event")
        assertEquals("PlayStart", name)
        assertEquals(5, properties.getInt("program_id"))
        // The device id comes from DeviceIdManager and the appkey from the third TrackOptions
        // argument.
        assertEquals(DeviceIdManager.deviceId, properties.getString("app_device_id"))
        assertEquals("key-1", properties.getString("appkey"))
        assertEquals(true, properties.getBoolean("logged_in"))
    }
}
