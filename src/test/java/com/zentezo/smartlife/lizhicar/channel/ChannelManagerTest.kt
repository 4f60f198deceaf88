/*
 * Checks how `ChannelManager` derives a channel's family, vehicle, screen and theme behaviour from
 * the `walle.channel` system property. `start` sets or clears the property, runs `initChannel` and
 * reports whether its callback came once the main looper was idled. `@After` goes back to the
 * default channel so later tests in the sandbox start from plain Android.
 */
package com.zentezo.smartlife.lizhicar.channel

import android.content.res.Configuration
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelManagerTest {

    private fun start(channel: String?): Boolean {
        if (channel == null) System.clearProperty("walle.channel") else System.setProperty("walle.channel", channel)
        var calledBack = false
        ChannelManager.initChannel(RuntimeEnvironment.getApplication()) { calledBack = true }
        // the callback comes after the caller's own start steps, on the main thread
        assertFalse(calledBack)
        shadowOf(Looper.getMainLooper()).idle()
        return calledBack
    }

    @After
    fun plainAndroid() {
        start(null)
    }

    @Test
    fun theDefaultChannelIsPlainAndroid() {
        assertTrue(start(null))
        assertEquals("android", ChannelManager.getChannelSignature())
        assertFalse(ChannelManager.isVendorChannel())
        assertFalse(ChannelManager.isGq() || ChannelManager.isLixiang() || ChannelManager.isWeima() || ChannelManager.isGeely())
        assertTrue(ChannelManager.isNotGeely())
        // The default channel's design screen is 1920 by 720.
        assertEquals(1920, ChannelManager.getChannelConfig().screenWidth)
        assertEquals(720, ChannelManager.getChannelConfig().screenHeight)
        // AutoSize scales the 720 dp design height
        assertEquals(720f, ChannelManager.getPanelHeight())
        assertFalse(ChannelManager.isTrackerEnabled())
    }

    @Test
    fun aChannelSelectsItsFamilyAndVehicle() {
        // The part after `:` is dropped from the channel name, and the `gq` prefix before `_`
        // selects the family.
        start("gq_am8:1234")
        assertEquals("gq_am8", ChannelManager.getChannel())
        assertEquals("gq", ChannelManager.getChannelSignature())
        assertTrue(ChannelManager.isGq())
        assertTrue(VehicleConfigs.isGqAm8())
        assertTrue(VehicleConfigs.is900HeightModel())

        // a name that only starts like a family is not that family
        start("gqx")
        assertEquals("android", ChannelManager.getChannelSignature())
        assertEquals("", VehicleConfigs.getVehicleName())

        start("lixiang")
        assertTrue(ChannelManager.isPortraitScreen())
        // The portrait panel uses its 1920 height.
        assertEquals(1920f, ChannelManager.getPanelHeight())
    }

    @Test
    fun onlyADayNightSwitchCountsAsAThemeChangeOnChannelsThatFollowIt() {
        fun config(night: Int) = Configuration().apply { uiMode = Configuration.UI_MODE_TYPE_NORMAL or night }
        start("tianji_me5")
        // These are the night bits of the current configuration, and `other` is the opposite mode.
        val now = RuntimeEnvironment.getApplication().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val other = if (now == Configuration.UI_MODE_NIGHT_YES) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        // The same mode is not a change. A switch counts once, and repeating the new mode is again
        // no change, so the manager keeps the last mode it saw.
        assertFalse(ChannelManager.isThemeChange(config(now)))
        assertTrue(ChannelManager.isThemeChange(config(other)))
        assertFalse(ChannelManager.isThemeChange(config(other)))

        start(null)
        // The default channel does not follow the theme. Even `now`, which differs from the last
        // mode seen, is not reported as a change.
        assertFalse(ChannelManager.isThemeChange(config(now)))
    }
}
