/*
 * Checks the Permissions builder under Robolectric for the microphone permission. When the
 * permission is missing, start() launches a BridgeActivity. The test builds that activity from the
 * recorded intent, checks what it requested, and feeds back an answer, after which the granted or
 * denied callback fires. When the permission is already held, the granted callback fires at once
 * and nothing is launched.
 */
package com.dorvinia.lizhifm.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import com.dorvinia.lizhifm.permission.bridge.BridgeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val mic = Manifest.permission.RECORD_AUDIO
    /**
     * Set only by the callbacks. Null means that callback never ran.
     */
    private var granted: List<String>? = null
    private var denied: List<String>? = null

    /**
     * Asks for the microphone; the user answers in the system dialog with the given result.
     */
    private fun requestAndAnswer(activity: Activity, answer: Int) {
        Permissions.with(activity).runtime().permission(mic)
            .onGranted { granted = it }.onDenied { denied = it }.start()
        // The bridge is built from the intent that start() fired, because Robolectric records
        // started activities instead of running them. Creating it is what makes the request.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, shadowOf(activity).nextStartedActivity).create().get()
        val asked = shadowOf(bridge).lastRequestedPermission
        assertArrayEquals(arrayOf(mic), asked.requestedPermissions)
        // The shadow app is granted the permission before the result is delivered, so any later
        // check of the permission agrees with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(mic)
        bridge.onRequestPermissionsResult(asked.requestCode, arrayOf(mic), intArrayOf(answer))
        // Runs what the bridge posted to the main looper, where the callbacks may be delivered.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun runtimeRequestReportsGrantedAndDenied() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).denyPermissions(mic)
        requestAndAnswer(activity, PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(mic), denied)
        assertNull(granted)

        // Only denied is cleared. Granted is still null from the first round, so both start empty.
        denied = null
        requestAndAnswer(activity, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(mic), granted)
        assertNull(denied)
    }

    @Test
    fun permissionAlreadyGrantedIsReportedWithoutAsking() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).grantPermissions(mic)
        Permissions.with(activity).runtime().permission(mic)
            .onGranted { granted = it }.onDenied { denied = it }.start()
        // Reported right away, inside start(), with no looper idling.
        assertEquals(listOf(mic), granted)
        // No bridge was launched, since nothing had to be asked.
        assertNull(shadowOf(activity).nextStartedActivity)
        // hasContextPermissions follows the shadow's grant state both ways.
        assertEquals(true, Permissions.hasContextPermissions(app, mic))
        shadowOf(app).denyPermissions(mic)
        assertEquals(false, Permissions.hasContextPermissions(app, mic))
    }
}
