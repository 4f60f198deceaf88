/*
 * Runs the GAC A60 channel's car paths. A KeyBackManager registered as the "keyback" system
 * service feeds steering-wheel keys to ChannelKeyBackManager. DashBoardManager writes the title,
 * progress and play state into ClusterManager's shown map, which the tests read by key: 101 holds
 * the name, 102 a progress Bundle and 103 the state. The channel property is set before the class
 * runs and cleared after it.
 */
package com.zentezo.smartlife.lizhicar.panel

import android.cluster.ClusterManager
import android.os.Bundle
import android.vehicle.KeyBackManager
import android.view.KeyEvent
import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.manager.ChannelKeyBackManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A GAC A60 build: the instrument cluster and the steering-wheel keys. The cluster is looked up
 * once, under the channel the app starts with: these tests run in a sandbox of their own (the
 * instrumented package only sets it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.panel"])
class GacCarPathTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun gacChannel() {
            System.setProperty("walle.channel", "gq_a60")
        }

        @AfterClass
        @JvmStatic
        fun plainChannel() {
            System.clearProperty("walle.channel")
        }
    }

    /**
     * A getter, so every read goes through ClusterManager.getInstance for the current application.
     */
    private val cluster get() = ClusterManager.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun aSteeringWheelKeyReachesTheKeyCallback() {
        // the head unit's key service
        val keys = KeyBackManager()
        // The service is registered under "keyback" before ChannelKeyBackManager.init runs, the
        // order this test relies on.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("keyback", keys)
        val pressed = mutableListOf<Int>()
        ChannelKeyBackManager.init { pressed.add(it) }
        keys.pressKey(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_NEXT), pressed)
    }

    @Test
    fun theClusterGetsTheTitleProgressAndState() {
        DashBoardManager.setMediaName("晚间新闻")
        DashBoardManager.setMediaProgress("65:05", "80:00")
        DashBoardManager.pauseMediaPlay()

        assertEquals("晚间新闻", (cluster.shown[101] as Bundle).getString("mediaName"))
        val progress = cluster.shown[102] as Bundle
        // The minute field holds all the minutes and the hour field their whole hours. 65:05 gives
        // 1, 65 and 5; 80:00 gives 1 (80 / 60 rounded down), 80 and 0.
        assertEquals(listOf(1, 65, 5, 1, 80, 0), listOf("curHour", "curMinute", "curSecond", "totalHour", "totalMinute", "totalSecond").map { progress.getInt(it) })
        // pauseMediaPlay leaves the state at 2, and resumePlayback in the next test leaves it at
        // 3.
        assertEquals(2, cluster.shown[103])

        // a track's start sends hours:minutes:seconds, read in the same minutes
        DashBoardManager.setMediaProgress("00:00:00", "01:02:03")
        val started = cluster.shown[102] as Bundle
        // 01:02:03 is 62 minutes and 3 seconds, so it gives 1, 62 and 3, just as 62:03 would.
        assertEquals(listOf(0, 0, 0, 1, 62, 3), listOf("curHour", "curMinute", "curSecond", "totalHour", "totalMinute", "totalSecond").map { started.getInt(it) })
    }

    @Test
    fun resumeSendsTheProgressTheViewModelLastSaved() {
        // resumePlayback takes its progress from the ProgressInfo2 JSON stored under this key, not
        // from a live player.
        putMmkvValue("last_playing_info2", Gson().toJson(ProgressInfo2(startDuration = "01:30", endDuration = "03:00")))
        DashBoardManager.resumePlayback()

        val progress = cluster.shown[102] as Bundle
        // 01:30 and 03:00 give minutes 1 and 3, with seconds 30 and 0.
        assertEquals(listOf(1, 30, 3, 0), listOf("curMinute", "curSecond", "totalMinute", "totalSecond").map { progress.getInt(it) })
        assertEquals(3, cluster.shown[103])
    }
}
