/*
 * Checks the debug kit's server switch. The switch is confirmed in its dialog, and the restart it
 * asks for is only counted by a shadow. The first `ApiConfig` load afterwards must point at the
 * host stored in MMKV, and a real request through it must succeed. A second switch turns the
 * setting back off.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.network.ProbeViewModel
import com.zentezo.smartlife.lizhicar.network.api.ApiConfig
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

// restartApp ends the process; here it only counts, and the first ApiConfig load in this sandbox
// stands for the restarted app
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NetEnvSwitchActionTest.ShadowAppRestartHelper::class], instrumentedPackages = ["com.zentezo.smartlife.lizhicar.utils"])
class NetEnvSwitchActionTest {
    /**
     * This shadow replaces `restartApp`, so the process keeps running and each confirmed switch
     * only increments `restarts`.
     */
    @Implements(AppRestartHelper::class)
    class ShadowAppRestartHelper {
        @Implementation
        fun restartApp(context: Context) {
            restarts++
        }

        companion object {
            /**
             * The counter is static and only ever grows, so the expected values are cumulative
             * across the test: 1, then 2.
             */
            var restarts = 0
        }
    }

    /** The debug kit's switch: its confirm dialog, confirmed. */
    private fun switchEnv() {
        // A bare `AppCompatActivity` is enough to host the kit's dialog fragment.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        MyNetDoKit().onClick(activity.supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        // The kit shows its dialog under the tag "MyNetDoKit"; the idle above lets that commit
        // happen first.
        val dialog = activity.supportFragmentManager.findFragmentByTag("MyNetDoKit") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.btnConfirm)!!.performClick()
    }

    @Test
    fun theSwitchPointsTheRestartedAppAtTheChosenServer() {
        val app = RuntimeEnvironment.getApplication()
        // the test server's address on this machine
        app.putMmkvValue("app_net_host", AppServer.url)
        switchEnv()
        assertEquals(1, ShadowAppRestartHelper.restarts)
        // `ApiConfig.instance` is loaded for the first time here, after the switch, so it reads
        // the stored host.
        assertEquals(AppServer.url, ApiConfig.instance.baseUrl)
        // A real request to the local server succeeds, showing the new base URL is the one
        // requests use.
        assertTrue(ProbeViewModel().run { getRecommendTags() }.success)

        // the kit now offers the way back to the production server
        switchEnv()
        assertEquals(2, ShadowAppRestartHelper.restarts)
        // The second switch turns `app_net_env` back off; the default of true passed here would
        // hide a missing value.
        assertFalse(app.getMmkvValue("app_net_env", true))
    }
}
