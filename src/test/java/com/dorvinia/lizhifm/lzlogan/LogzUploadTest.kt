/*
 * Tests the Logz logging path end to end: lines written through a tree, flushed to files under
 * filesDir/logz, then uploaded. A local JDK HttpServer answers on /log_upload with the code held
 * in `status` and puts each request's query and body in `uploads`. Setup resets the process-wide
 * log engine, initialises Logz, and waits for the "logz" env component. It then points
 * UploadUrlBuilder at the local server. Each test writes a line, waits with waitForLine until it
 * is on disk, starts an upload (feedback, the crash runnable, or a server command), and polls the
 * queue with a timeout.
 */
package com.dorvinia.lizhifm.lzlogan

import android.app.Application
import android.os.Looper
import com.dorvinia.lizhifm.lzlogan.config.LogzConfig
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import com.dorvinia.lizhifm.lzlogan.upload.UploadUrlBuilder
import com.sun.net.httpserver.HttpServer
import com.zentezo.smartlife.server.RadioServer
import com.zentezo.component.basetool.env.Environments
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LogzUploadTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Each entry is a (query string, request body) pair. The server thread fills it and the test
     * thread drains it with timed polls.
     */
    private val uploads = LinkedBlockingQueue<Pair<String, String>>()
    /**
     * The HTTP status the handler answers with, 200 unless a test changes it. It is atomic because
     * the test thread writes it while the server thread reads it.
     */
    private val status = AtomicInteger(200)
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 picks a free port. A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/log_upload") { exchange ->
            val body = String(exchange.requestBody.readBytes())
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status.get(), -1)
            exchange.close()
            // The entry is queued only after the response is closed, so a test that sees it knows
            // the client already has its answer.
            uploads.add(exchange.requestURI.query to body)
        }
        server.start()
        // the log engine is one per process: a file a former test left open would take this test's lines
        com.dianping.logan.Logan.close()
        Logz.init(context, LogzConfig.Builder().setEnabled(true).build(), "42", "device-1")
        // init takes the upload address from the env component; then the test points it at its server
        val loaded = CountDownLatch(1)
        Environments.loadComponentAsync(context, "logz") { loaded.countDown() }
        // The await result is not checked. The assertion below fails if the component did not set
        // the upload address within 5 s.
        loaded.await(5, TimeUnit.SECONDS)
        assertEquals("https://log-upload.example", UploadUrlBuilder.baseUrl)
        // Overrides the address after the component's load. Tests that need another endpoint set
        // it again themselves.
        UploadUrlBuilder.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun logFiles(): List<File> =
        File(context.filesDir, "logz").walk().filter { it.isFile }.toList()

    /**
     * Polls for up to 10 s at 50 ms. Each pass flushes the log engine first, because buffered
     * lines are not yet in any file. On timeout it throws with the file list.
     */
    private fun waitForLine(text: String) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            app.logan.LoganFacade.flush()
            if (logFiles().any { it.readText().contains(text) }) return
            Thread.sleep(50)
        }
        throw AssertionError("$text not in ${logFiles()}")
    }

    @Test
    fun logLineReachesItsFileAndUploadSendsIt() {
        Logz.createTree("Player").i("play started %d", 7)
        waitForLine("play started 7")
        // Reads only the first file, so this test relies on the line landing in the first file the
        // walk returns.
        val line = logFiles().first().readLines().first { it.contains("play started 7") }
        // The line is stored as JSON text, with the tree's tag and "I" as the level for an i()
        // call.
        assertTrue(line, line.contains("\"tag\":\"Player\"") && line.contains("\"lv\":\"I\""))

        Logz.uploadFeedback(System.currentTimeMillis(), 0, false, false)
        // Waits up to 15 s for the upload. A null result becomes a failure with a message instead
        // of a destructuring error.
        val (query, body) = uploads.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("nothing uploaded")
        assertTrue(body, body.contains("play started 7"))
        // The query carries the app id and device id that Logz.init received in setup.
        assertTrue(query, query.contains("deviceId=device-1") && query.contains("appId=42"))
    }

    @Test
    fun theLogsBeforeACrashAreUploadedByTheNextStartsTask() {
        Logz.markCrash("crashed here")
        waitForLine("crashed here")
        // Runs on the test thread, so the upload it starts is the one polled next.
        LogzCrashUploadRunnable(context, Logz.getConfig()).run()
        val (_, body) = uploads.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("nothing uploaded")
        assertTrue(body, body.contains("crashed here"))
    }

    @Test
    fun serverCommandFetchesTheLogsAndTheResultIsReported() {
        val radio = RadioServer.start(0)
        try {
            // Replaces setup's address, so both the upload and the sync report go to the
            // RadioServer.
            UploadUrlBuilder.baseUrl = radio.url
            Logz.createTree("Player").i("asked for")
            waitForLine("asked for")
            val now = System.currentTimeMillis()
            // The command covers a 120 s window, from 60 s before to 60 s after now, in epoch
            // seconds, so the line written just above falls inside it.
            val syncId = radio.logs.queueLogCommand("device-1", now / 1000 - 60, now / 1000 + 60, true)
            // as at start: the retry task also asks the server for commands
            LogzStartRetryRunnable(context).run()
            val end = System.currentTimeMillis() + 20000
            // Polls for up to 20 s. Each pass idles the main looper so work posted to it runs,
            // then sleeps so background threads can advance.
            while (radio.logs.syncReports.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            // single() fails on zero reports as well as on more than one.
            assertEquals("{\"syncId\":\"$syncId\",\"syncStatus\":1}", radio.logs.syncReports.single().toString())
            // the server took the file only with its md5 right
            assertTrue(radio.logs.logUploads.any { it.text().contains("asked for") })
        } finally {
            radio.stop()
        }
    }

    @Test
    fun failedUploadIsKeptForRetryAndSentFileIsNotSentAgain() {
        Logz.createTree("Player").i("first session")
        waitForLine("first session")
        // A 500 answer makes the upload fail while its body is still recorded.
        status.set(500)
        Logz.uploadFeedback(System.currentTimeMillis(), 0, false, false)
        // A poll timeout returns null, and !! turns it into a test failure.
        val failed = uploads.poll(15, TimeUnit.SECONDS)!!
        assertTrue(failed.second.contains("first session"))
        val manager = LoganFileManager.getInstance(context)
        var retry = manager.findRetryFiles()!!
        val end = System.currentTimeMillis() + 5000
        // Retries prepareRetry every 50 ms for up to 5 s until the failed file is listed for
        // retry.
        while (retry.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            manager.prepareRetry()
            retry = manager.findRetryFiles()!!
        }
        assertEquals(1, retry.size)
        // The failed file must have exactly one recorded retry attempt.
        assertEquals(1, manager.queryRetryTime(retry[0].second, retry[0].first))

        // the retry is sent; after that a new feedback sends only the new session's file
        status.set(200)
        Logz.createTree("Player").i("second session")
        waitForLine("second session")
        Logz.uploadFeedback(System.currentTimeMillis(), 0, false, false)
        // Polls twice because two uploads may come: the pending retry and the new session. The
        // second, shorter poll allows for only one arriving.
        val bodies = listOfNotNull(uploads.poll(15, TimeUnit.SECONDS), uploads.poll(3, TimeUnit.SECONDS)).map { it.second }
        assertTrue(bodies.toString(), bodies.any { it.contains("second session") })
        Logz.uploadFeedback(System.currentTimeMillis(), 0, false, false)
        // A third feedback gets 4 s. It passes if nothing is sent, or if what is sent lacks the
        // already-delivered second session.
        val again = uploads.poll(4, TimeUnit.SECONDS)
        assertTrue(again?.second ?: "", again == null || !again.second.contains("second session"))
    }
}
