/*
 * Gives the tests one RadioServer for the whole JVM. AppServer points the app's network set-up at
 * that server, can take the server down for the length of a block, and lets the platform player
 * learn durations from the WAV files it serves. ProbeViewModel runs a repository call through
 * BaseViewModel.quickLaunch and blocks until onSuccess or onFail fills an Outcome. connect() must
 * come before any request, because the app fixes its base URL the first time it reads it.
 */
package com.zentezo.smartlife.lizhicar.network

import android.os.Looper
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.ApiConfig
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.retrofit.RetrofitConfig
import com.tencent.mmkv.MMKV
import com.zentezo.smartlife.server.RadioServer
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The replacement server of stubs/server, started once for the tests' JVM. connect() points the app
 * at it the way a user would: the env switch ("app_net_env") on and "app_net_host" naming its URL,
 * then the Retrofit set-up of start-up. Every test that lets the app reach its server calls it first.
 */
object AppServer {
    /**
     * Port 0 lets the system pick a free port. url keeps that first address, and down() restarts
     * the server on it.
     */
    var server: RadioServer = RadioServer.start(0)
        private set
    val url: String = server.url

    /** Runs block while the server is unreachable, then brings it back on the same port. */
    fun down(block: () -> Unit) {
        server.stop()
        try {
            block()
        } finally {
            // The restart reuses the port from url, so the address the app has already read stays
            // valid. Being in finally, it also restores the server when the block throws.
            server = RadioServer.start(java.net.URI(url).port)
        }
    }

    fun connect() {
        // MainApplication.onCreate's set-up of the store the settings live in
        MMKV.initialize(RuntimeEnvironment.getApplication())
        putMmkvValue("app_net_env", true)
        putMmkvValue("app_net_host", url)
        BaseRetrofit.initRetrofitConfig(RetrofitConfig())
        // the app reads its address once a process: a test before this one that let the app reach its server
        // without connect() first has fixed another one for the whole test JVM
        check(ApiConfig.instance.baseUrl == url) { "the app already reads its server at " + ApiConfig.instance.baseUrl }
    }

    /**
     * The setting that picks the platform player, whose shadow plays here; the host's part of it learns each
     * program's length from its WAV header, as a decoder would.
     */
    @JvmStatic
    fun usePlatformPlayer() {
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        // DataSource keeps its location in a private field, read here by reflection to fetch the
        // file the player was given.
        val location = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val wav = URL(location.get(source) as String).readBytes()
            val byteRate = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(28)
            // The canonical WAV header is 44 bytes, and offset 28 holds the byte rate. For
            // example, a 44,044-byte file at 8,000 bytes/s gives (44,044 − 44) × 1000 / 8,000 =
            // 5,500 ms, with no preparation delay.
            ShadowMediaPlayer.MediaInfo(((wav.size - 44) * 1000L / byteRate).toInt(), 0)
        }
    }
}

/** What a request run through BaseViewModel.quickLaunch handed to onSuccess or onFail. */
class Outcome<T>(val success: Boolean, val data: T?, val code: Int, val message: String)

/** A view model of the app's kind, to run requests through BaseViewModel as the screens do. */
class ProbeViewModel : BaseViewModel<LizhiRepository>() {
    fun <T> run(block: suspend LizhiRepository.() -> IBaseResponse<T>): Outcome<T> {
        // Stays null until onSuccess or onFail runs, and that is what ends the wait below.
        var outcome: Outcome<T>? = null
        quickLaunch<T> {
            onSuccess { outcome = Outcome(true, it, 0, "") }
            onFail { code, message -> outcome = Outcome(false, null, code, message) }
            request { mRepository.block() }
        }
        // Polls: each pass runs the main looper's pending tasks, where the callbacks are
        // delivered, then sleeps 5 ms. It gives up with an AssertionError after 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return outcome ?: throw AssertionError("no answer within 10 s")
    }
}
