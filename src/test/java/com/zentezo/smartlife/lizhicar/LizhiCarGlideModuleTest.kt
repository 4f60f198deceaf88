/*
 * Checks how the app's Glide module sizes the bitmap pool by channel and which request manager
 * `Glide.with` returns. `startGlide` sets or clears the channel property, reruns
 * `ChannelManager.initChannel` and tears Glide down, so the next `Glide.get` builds a new instance
 * that reads the channel again. `@After` restores the default channel and leaves no Glide instance
 * behind for later tests.
 */
package com.zentezo.smartlife.lizhicar

import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LizhiCarGlideModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startGlide(channel: String?): Glide {
        if (channel == null) System.clearProperty("walle.channel") else System.setProperty("walle.channel", channel)
        ChannelManager.initChannel(app) {}
        // `Glide.get` returns a singleton, so without this teardown the first test's pool size
        // would carry over into the next test.
        Glide.tearDown()
        return Glide.get(app)
    }

    @After
    fun plainAndroid() {
        startGlide(null)
        Glide.tearDown()
    }

    @Test
    fun glideTakesTheModulesCachesAndRequestManagers() {
        val glide = startGlide(null)
        // The default channel gets a 5 MiB pool (5 × 1024 × 1024 = 5,242,880 bytes); the next test
        // expects 1 MiB for `weima`.
        assertEquals(5L * 1024 * 1024, glide.bitmapPool.maxSize)
        assertTrue(Glide.with(app) is CarRequestManager)
        // the disk cache is built on first use, in the module's folder
        thread { glide.clearDiskCache() }.join()
        assertTrue(File(app.filesDir, "exampleCarImage").isDirectory)
    }

    @Test
    fun aLowMemoryChannelGetsTheSmallerPool() {
        assertEquals(1024L * 1024, startGlide("weima").bitmapPool.maxSize)
    }
}
