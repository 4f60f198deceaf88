/*
 * Tests CloudConfig fetches against a local JDK HTTP server. The server records each request as
 * its query plus body, and answers with a player config whose version and speed both equal the
 * request count. Before each test the cache is cleared, a listener is added, init runs, and the
 * env component loads. The host is then switched to the server and the last active time set to
 * now. After an 1100 ms sleep, which exceeds the 1000 given to init, the next time the app comes
 * to foreground counts as past the interval and triggers a fetch.
 */
package com.zentezo.component.cloudconfig

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpServer
import com.zentezo.component.basetool.common.NetStateWatcher
import com.zentezo.component.basetool.env.Environments
import com.zentezo.component.cloudconfig.util.ForegroundTimer
import com.zentezo.smartlife.server.RadioServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class CloudConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created along with the test instance, so each test gets its own server and its own free
     * port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val requests = LinkedBlockingQueue<String>()
    private val received = LinkedBlockingQueue<String>()
    /**
     * Counts requests, failed ones included. The n-th request answers with version n and speed n.
     */
    private val served = AtomicInteger()
    /**
     * Volatile, as the server thread reads what the test thread sets.
     */
    @Volatile private var answer = 200

    @Before
    fun startServerAndConfig() {
        server.createContext("/config/fetch") { exchange ->
            requests.add(exchange.requestURI.query + " " + exchange.requestBody.reader().readText())
            val n = served.incrementAndGet()
            val body = """{"rcode":0,"msg":"","data":{"player":{"code":0,"version":$n,"configs":{"speed":$n}}}}"""
            // Length 0 means a chunked response. For a status other than 200 the body is left
            // empty and the stream is just closed.
            exchange.sendResponseHeaders(answer, 0)
            exchange.responseBody.use { if (answer == 200) it.write(body.toByteArray()) }
        }
        server.start()
        app.contentResolver.acquireContentProviderClient("com.zentezo.smartlife.lzbk.car.component.context")!!.close()
        // the first fetch goes to the host of the default env, which no name service knows
        CloudConfig.clearAllCache()
        CloudConfig.addConfigListener("player") { received.add(it.toString()) }
        CloudConfig.init(app, "YOUR_APP_ID", "token", "sign", "android", 1000L)
        val envLoaded = CountDownLatch(1)
        Environments.loadComponentAsync(app, "cloudconfig") { envLoaded.countDown() }
        envLoaded.await(5, TimeUnit.SECONDS)
        // then this test's server stands in, and the app was last refreshed now
        CloudConfig.setServerHost("http://127.0.0.1:${server.address.port}")
        ForegroundTimer.setLastActiveTime(System.currentTimeMillis())
        Thread.sleep(1100)
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun comeToForeground() {
        // Starting and then stopping an activity makes the app come to foreground once and go to
        // background.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
    }

    @Test
    fun aFetchedValueIsReadBackAndRefreshedInTheForegroundAfterTheInterval() {
        comeToForeground()
        // A second foreground within the interval makes no request. That is why only one request
        // is polled below.
        comeToForeground() // again within the interval: no request
        assertEquals("appId=YOUR_APP_ID&version=0&token=token&sign=sign&platform=android {\"configKeys\":{}}",
            requests.poll(5, TimeUnit.SECONDS))
        assertEquals("{\"speed\":1}", received.poll(5, TimeUnit.SECONDS))
        assertEquals("{\"speed\":1}", CloudConfig.getConfig("player"))

        Thread.sleep(1100)
        comeToForeground()
        assertEquals("{\"speed\":2}", received.poll(5, TimeUnit.SECONDS))
        // Two requests in all, so the refresh answered with version and speed 2.
        assertEquals(2, served.get())
        // the second request names the version it holds
        assertTrue(requests.poll()!!.endsWith(" {\"configKeys\":{\"player\":1}}"))
    }

    @Test
    fun theReplacementServerHandsOutItsPlayerConfigsAndAChangedValue() {
        val radio = RadioServer.start(0)
        try {
            CloudConfig.setServerHost(radio.url)
            comeToForeground()
            val first = received.poll(5, TimeUnit.SECONDS)!!
            // RadioServer answers with its own player config, here recognised by a player name
            // field.
            assertTrue(first, first.contains("\"playerName\":\"ExoPlayer\""))
            radio.cloudConfig.set("player", "speed", JsonPrimitive(2))
            Thread.sleep(1100)
            comeToForeground()
            val second = received.poll(5, TimeUnit.SECONDS)!!
            assertTrue(second, second.contains("\"speed\":2"))
            // The last delivered value is also what getConfig returns.
            assertEquals(second, CloudConfig.getConfig("player"))
        } finally {
            radio.stop()
        }
    }

    @Test
    fun offlineTheCachedValueIsHandedOnAndTheNetworkComingBackFetchesAgain() {
        comeToForeground()
        assertEquals("{\"speed\":1}", received.poll(5, TimeUnit.SECONDS))
        // From now on the server records the request and counts it, but sends 500 without a body.
        answer = 500
        Thread.sleep(1100)
        comeToForeground()
        // The failed refresh still hands the cached value to the listener.
        assertEquals("{\"speed\":1}", received.poll(5, TimeUnit.SECONDS))

        answer = 200
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calls the network callback directly, as the platform would when a network appears, and
        // that triggers a fetch.
        NetStateWatcher.NetCallback().onAvailable(connectivity.activeNetwork!!)
        // 3 because the failed request used count 2.
        assertEquals("{\"speed\":3}", received.poll(5, TimeUnit.SECONDS))
        // Only one delivery follows the network coming back.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS))
    }
}
