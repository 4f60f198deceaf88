/*
 * Checks that AppStateWatcher reports foreground when the first activity starts and background
 * when the last one stops, counting started activities across the app.
 */
package com.zentezo.component.basetool.common

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStateWatcherTest {

    @Test
    fun reportsForegroundAtTheFirstStartedActivityAndBackgroundWhenTheLastOneStops() {
        // the host creates the manifest's providers at process start; Robolectric does so on first use
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.zentezo.smartlife.lzbk.car.component.context")!!.close()
        val events = mutableListOf<String>()
        // The listeners are added statically and receive every later transition in this test.
        AppStateWatcher.addForegroundListener { events += "foreground" }
        AppStateWatcher.addBackgroundListener { events += "background" }

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // The first activity stopping while the second is still started gives no background event,
        // and the two starts gave a single foreground.
        assertEquals(listOf("foreground"), events)
        second.pause().stop()
        assertEquals(listOf("foreground", "background"), events)
        first.start()
        // Starting an activity again after the background moves the app back to foreground.
        assertEquals(listOf("foreground", "background", "foreground"), events)
    }
}
