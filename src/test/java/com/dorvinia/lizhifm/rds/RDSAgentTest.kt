package com.dorvinia.lizhifm.rds

import android.app.Application
import com.dorvinia.lizhifm.rds.config.RDSConfig
import com.dorvinia.lizhifm.rds.delegate.RDSAgentDelegate
import com.sun.net.httpserver.HttpServer
import com.zentezo.component.basetool.env.Environments
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RDSAgentTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun eventPostedBeforeAndAfterInitIsWrittenAndUploaded() {
        val bodies = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/rds/upload") { exchange ->
            bodies.add(String(exchange.requestBody.readBytes()))
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            // an event posted before init waits in memory and is written once the files are ready
            RdsAgentFactory.getRdsAgent().postEvent(context, "EVENT_EARLY", "{\"step\":1}", 0)
            RDSAgent.init(context, "app-1", "ch-1", "store", RDSConfig.Builder().setHost("https://rdstat.example").build())
            val loaded = CountDownLatch(1)
            Environments.loadComponentAsync(context, "rds") { loaded.countDown() }
            loaded.await(5, TimeUnit.SECONDS)
            assertEquals("https://rdstat.example", RDSAgentDelegate.instance.rdsEnvConfig.host)
            RDSAgentDelegate.instance.rdsEnvConfig.host = "http://127.0.0.1:${server.address.port}"

            RdsAgentFactory.getRdsAgent().postEvent(context, "EVENT_PLAY", "{\"program\":5}", 0)
            RDSAgent.triggerUpload()
            val body = bodies.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("nothing uploaded")
            val lines = body.trim().lines()
            assertTrue(lines[0], lines[0].contains("\"appId\":\"app-1\""))
            assertTrue(body, lines.any { it.contains("\"e\":\"EVENT_EARLY\"") && it.contains("\"step\"") })
            assertTrue(body, lines.any { it.contains("\"e\":\"EVENT_PLAY\"") && it.contains("\"program\"") })
        } finally {
            server.stop(0)
        }
    }
}
