package com.zentezo.smartlife.lizhicar.dokit

import android.content.Context
import com.zentezo.smartlife.lizhicar.dialog.ConfirmDialog
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.ApiConfig
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

// restartApp ends the process; here it only counts, and the next ApiConfig load stands for the restarted app
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NetEnvSwitchActionTest.ShadowAppRestartHelper::class], instrumentedPackages = ["com.zentezo.smartlife.lizhicar.utils"])
class NetEnvSwitchActionTest {
    @Implements(AppRestartHelper::class)
    class ShadowAppRestartHelper {
        @Implementation
        fun restartApp(context: Context) {
            restarts++
        }

        companion object {
            var restarts = 0
        }
    }

    @Test
    fun theChosenServerIsTheBaseUrlAfterTheRestart() {
        val app = RuntimeEnvironment.getApplication()
        app.putMmkvValue("app_net_host", "http://127.0.0.1:8866")
        NetEnvSwitchAction(false, ConfirmDialog(), MyNetDoKit()).invoke()
        assertEquals(1, ShadowAppRestartHelper.restarts)
        assertEquals("http://127.0.0.1:8866", ApiConfig.instance.baseUrl)
        // switching back on the test env writes the production setting
        NetEnvSwitchAction(true, ConfirmDialog(), MyNetDoKit()).invoke()
        assertFalse(app.getMmkvValue("app_net_env", true))
    }
}
