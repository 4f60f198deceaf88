/*
 * Checks that RDS events reach a RadioServer. An event posted before init is kept and written
 * later. After init and the env load, the delegate's host is switched to the server. Once a second
 * event is posted, a forced upload must deliver both, with the appId on the first line.
 */
package com.dorvinia.lizhifm.rds

import android.app.Application
import com.dorvinia.lizhifm.rds.config.RDSConfig
import com.dorvinia.lizhifm.rds.delegate.RDSAgentDelegate
import com.zentezo.smartlife.server.RadioServer
import com.zentezo.component.basetool.env.Environments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RDSAgentTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun eventPostedBeforeAndAfterInitIsWrittenAndUploaded() {
        val server = RadioServer.start(0)
        try {
            // an event posted before init waits in memory and is written once the files are ready
            RdsAgentFactory.getRdsAgent().postEvent(context, "EVENT_EARLY", "{\"step\":1}", 0)
            RDSAgent.init(context, "app-1", "ch-1", "store", RDSConfig.Builder().setHost("https://rdstat.example").build())
            val loaded = CountDownLatch(1)
            Environments.loadComponentAsync(context, "rds") { loaded.countDown() }
            loaded.await(5, TimeUnit.SECONDS)
            // The host comes from the env component once loaded. Replacing it before the load
            // could be overwritten.
            assertEquals("https://rdstat.example", RDSAgentDelegate.instance.rdsEnvConfig.host)
            RDSAgentDelegate.instance.rdsEnvConfig.host = server.url

            RdsAgentFactory.getRdsAgent().postEvent(context, "EVENT_PLAY", "{\"program\":5}", 0)
            RDSAgent.triggerUpload()
            val end = System.currentTimeMillis() + 10000
            // Polls every 50 ms for up to 10 s until the later event has arrived. The earlier one
            // is checked only after that.
            while (server.logs.rdsLines.none { it.contains("EVENT_PLAY") } && System.currentTimeMillis() < end) Thread.sleep(50)
            // A snapshot, so the assertions read one fixed list while the server may still add
            // lines.
            val lines = server.logs.rdsLines.toList()
            val body = lines.toString()
            // The first uploaded line must carry the appId given to init.
            assertTrue(lines[0], lines[0].contains("\"appId\":\"app-1\""))
            // Events are stored with their name under "e" and their JSON parameters alongside.
            assertTrue(body, lines.any { it.contains("\"e\":\"EVENT_EARLY\"") && it.contains("\"step\"") })
            assertTrue(body, lines.any { it.contains("\"e\":\"EVENT_PLAY\"") && it.contains("\"program\"") })
        } finally {
            server.stop()
        }
    }
}
