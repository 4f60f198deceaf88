/*
 * Runs a real HttpServer on a free loopback port and points UmsAgent at it through its saved
 * base_url. It checks client data posting: nothing goes out before init, init sends the held data
 * with its appkey, and a report answered with 500 is written to a cache file and sent again by
 * sendCachedData.
 */
package app.ums

import android.app.Application
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class UmsAgentTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun clientDataWaitsForInitAndIsKeptWhileTheServerFails() {
        val posts = LinkedBlockingQueue<String>()
        val status = AtomicInteger(200)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/postclientdata") { exchange ->
            posts.add(String(exchange.requestBody.readBytes()))
            // Length -1 means the response has no body; the status comes from the AtomicInteger,
            // so the test can switch it while the server runs.
            exchange.sendResponseHeaders(status.get(), -1)
            exchange.close()
        }
        server.start()
        try {
            AppContext.init(context)
            context.getSharedPreferences("ums_agent_online_setting", 0).edit()
                .putString("base_url", "http://127.0.0.1:${server.address.port}").commit()
            UmsAgent.postClientData(context)
            // The post made before init must stay unsent; the same data is expected to arrive
            // right after init below.
            assertNull(posts.poll(300, TimeUnit.MILLISECONDS))

            UmsAgent.init("key-1", null, "dev-1", "store", 0)
            val first = posts.poll(10, TimeUnit.SECONDS)!!
            assertTrue(first, first.contains("\"appkey\":\"key-1\""))

            // the second report fails and is kept; the cached-data upload sends it again
            status.set(500)
            UmsAgent.postClientData(context)
            assertTrue(posts.poll(10, TimeUnit.SECONDS)!!.contains("key-1"))
            val cache = File(context.filesDir, "ums/clientData.cache")
            val end = System.currentTimeMillis() + 5000
            // The cache file is written on another thread, so this polls every 20 ms for up to 5
            // s.
            while (!cache.exists() && System.currentTimeMillis() < end) Thread.sleep(20)
            status.set(200)
            // Drops the failed post, so the next poll sees only the resend.
            posts.clear()
            UmsAgent.sendCachedData(context)
            assertTrue(posts.poll(10, TimeUnit.SECONDS)!!.contains("key-1"))
        } finally {
            server.stop(0)
        }
    }
}
