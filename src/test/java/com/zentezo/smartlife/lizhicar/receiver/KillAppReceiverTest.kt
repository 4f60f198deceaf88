/*
 * Checks both ways KillAppReceiver ends the app's work. Its own broadcast reaches registered
 * callbacks once the main looper idles. A vendor kill intent counts only when its data URI names
 * this app; one that names another app, or has no data, is ignored.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KillAppReceiverTest {

    @Test
    fun theKillAppBroadcastEndsTheAppsWork() {
        val kills = mutableListOf<Boolean>()
        KillAppReceiver.registerKillAppCallback { kills.add(it) }
        KillAppReceiver.sendKillAppBroadcast()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), kills)
    }

    @Test
    fun aVendorKillOnlyEndsTheAppWhenItNamesThisApp() {
        val kills = mutableListOf<Boolean>()
        KillAppReceiver.registerKillAppCallback { kills.add(it) }
        val app = RuntimeEnvironment.getApplication()
        // onReceive is called directly on fresh receivers, so no broadcast delivery or idle is
        // involved.
        KillAppReceiver().onReceive(app, Intent("vendor.kill").setData(Uri.parse("content://apps/其他电台")))
        // No data at all: also ignored.
        KillAppReceiver().onReceive(app, Intent("vendor.kill"))
        assertEquals(emptyList<Boolean>(), kills)
        KillAppReceiver().onReceive(app, Intent("vendor.kill").setData(Uri.parse("content://apps/荔枝")))
        // The callback has run with no idle in between, so it is called synchronously from
        // onReceive.
        assertEquals(listOf(true), kills)
    }
}
