/*
 * Sets up analytics tracking through TrackerDelegate and the SensorsData SDK, registers shared
 * event properties, and reports play-time events. init runs first: it configures the tracker,
 * registers platform and user properties, and sends an active-user event after a short delay.
 * While playback is tracked, an RxJava interval calls reportPlayDuration once a minute, and stop
 * calls it once more. Each report measures the time since playStartTime and then moves that mark
 * to now. The page business id, the last occasion type and the session id are shared state that
 * decide each report's occasion_type and session_id.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.app.Application
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ui.live.LiveRoomFragment
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.utils.AndroidIdProvider
import com.zentezo.smartlife.lizhicar.utils.AppRestartHelper
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.dorvinia.lizhi.tracker.TrackerDelegate
import com.dorvinia.lizhi.tracker.options.TrackOptions
import com.dorvinia.lizhifm.sdk.platformtools.Md5Hex
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object SensorManager {
    /**
     * Non-null only while a play-duration timer runs, so start and stop keep at most one timer
     * alive.
     */
    private var timerDisposable: Disposable? = null

    /**
     * Start of the current measured span, in milliseconds on the System.nanoTime()/1_000_000
     * clock. A value of 0 means there is no span, so the next report sends duration 0.
     */
    private var playStartTime: Long = 0L

    private val SA_SERVER_URL: String = if (Constants.isDebug) {
        "https://stat.example/sa?project=IOTbokeTest"
    } else {
        "https://stat.example/sa?project=IOTboke"
    }

    var pageBusinessId = ""
        private set
    /**
     * Page id seen at the previous report; if it differs from pageBusinessId, the report is forced
     * to occasion_type 1.
     */
    private var lastPageBusinessId = ""

    /**
     * Starts at -1, so the first report with any other occasion type creates a session id.
     */
    private var lastOccasionType: Int = -1

    private var sessionId = ""

    val pageBusinessType: String
        get() {
            return if (LiveRoomFragment.isInRoom()) {
                "live"
            } else {
                "audio"
            }
        }

    fun registerPageDynamicProperties(page_type: String = "", page_business_type: String = "") {
        TrackerDelegate.registerDynamicProperties {
            JSONObject().apply {
                put("page_type", page_type)
                put("page_business_type", page_business_type)
            }
        }
    }

    private fun registerCommonProperties() {
        try {
            val jsonObject = JSONObject().apply {
                put("platform_type", ChannelManager.getChannelSignature())
                put("platform_name", "车载")
                put("app_device_id", Constants.deviceId)
                put("vendorId", ChannelManager.getChannelConfig().headerChannel)
            }
            TrackerDelegate.registerProperties(jsonObject)

            val userId = LoginManager.userId
            if (!userId.isNullOrEmpty()) {
                loginUser(userId.toLong())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun init() {
        Logger2.debugSelf(this, "init()")
        TrackerDelegate.run {
            // The !! throws if the application context is not available yet.
            init(MainApplication.getContext()!!, TrackOptions(
                productId = AppRestartHelper.appCode,
                appName = ChannelManager.getChannelConfig().platformName,
                appKey = ChannelManager.getChannelConfig().headerChannel,
                buildType = if (Constants.isDebug) 1 else 0),
                    SAConfigOptions(SA_SERVER_URL)
                    .setAutoTrackEventType(15) //开启全埋点
                    .enableTrackAppCrash()
                    .enableVisualizedAutoTrack(true)
                    .enableLog(false))
            enableDataCollect(true)
        }

        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen()

        // Runs after the tracker is initialized and data collection is enabled.
        registerCommonProperties()
        // The active-user event runs on a GlobalScope coroutine 800 ms later, so init returns
        // without waiting for it.
        GlobalScope.launch {
            delay(800)
            trackActiveUsers()//激活
        }
    }

    fun logout() {
        TrackerDelegate.logout()
    }

    fun registerPageBusinessId(page_business_id: String) {
        TrackerDelegate.registerDynamicProperties {
            JSONObject().apply {
                put("page_business_id", page_business_id)
            }
        }
        // Kept so reportPlayDuration can send it as voice_id and detect page changes.
        pageBusinessId = page_business_id
    }

    fun setPlayStartTime(time: Long) {
        playStartTime = time
    }

    fun loginUser(userId: Long) {
        // An id of 0 skips login but is still registered as the userId property.
        if (userId != 0L) {
            TrackerDelegate.login(userId.toString())
        }
        // 注册统计事件属性
        val userProperty = JSONObject()
        userProperty.put("userId", userId)
        TrackerDelegate.registerProperties(userProperty)
    }

    fun startTrackPlayDuration(mainViewModel2: MainViewModel2, occasionType: Int = 3) {
        // A second start while a timer runs is ignored, so the view model and occasion type from
        // the first call stay in use.
        if (timerDisposable != null) {
            Logger2.debugSelf(this, "startTrackPlayDurationTiming already start")
            return
        }
        Logger2.debugSelf(this, "startTrackPlayDurationTiming occasion_type=$occasionType")
        // An initial delay of 0 fires the first report at subscription, then every 60 seconds
        // after that; ticks are handled on the main thread.
        timerDisposable = Observable.interval(0, 60, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { number -> onTimerTick(mainViewModel2, occasionType, number) }
    }

    fun stopTrackPlayDuration(mainViewModel2: MainViewModel2, occasionType: Int = 3) {
        val timerDisposable = timerDisposable
        if (timerDisposable != null) {
            Logger2.debugSelf(this, "stopReportPlayDurationTiming occasion_type=$occasionType")
            // The final report is sent before dispose, so the last partial span is counted. It
            // uses the occasion type passed here, not the one given to start.
            reportPlayDuration(mainViewModel2,occasionType)
            timerDisposable.dispose()
            SensorManager.timerDisposable = null
            // Resetting to 0 makes later reports send duration 0 until setPlayStartTime is called
            // again.
            setPlayStartTime(0)
        }
    }

    private fun onTimerTick(
        mainViewModel2: MainViewModel2,
        occasionType: Int,
        tick: Long?
    ) {
        // The tick count is unused; every tick sends exactly one report.
        reportPlayDuration(mainViewModel2,occasionType)
    }

    /**
     * 自定义属性
     */
    fun trackEvent(eventId: String, jsonObject: JSONObject) {
        TrackerDelegate.track(eventId,jsonObject)
    }

    fun reportPlayDuration(mainViewModel2: MainViewModel2, occasionType: Int) {
        try {

            var nowOccasionType=occasionType
            // Example: if pageBusinessId changed from "a" to "b" since the last report, this
            // report sends 1 even if 3 was passed.
            if (lastPageBusinessId != pageBusinessId) {
                //页面业务 id 变化时 occasion_type 记为 1
                nowOccasionType = 1
            }
            val now = System.nanoTime() / (1000 * 1000)
            // Compares the passed type, not nowOccasionType, so a page change on its own keeps the
            // same session id.
            if (lastOccasionType != occasionType) {
                //occasion_type 变化时生成新的 session_id
                sessionId = Md5Hex.md5("${LoginManager.userId}$now")
            }
            lastOccasionType = occasionType
            lastPageBusinessId = pageBusinessId

            // 本地计算时长，单位毫秒
            val playDuration =
                if (playStartTime > 0 && now >= playStartTime) {
                    now - playStartTime
                } else 0

            Logger2.infoSelf(this, "playDuration=$playDuration")

            val jsonObject = JSONObject().apply {
                put("session_id", sessionId)

                put("voice_id", pageBusinessId)//电台 id
                put(
                    "party_type", if (LiveRoomFragment.isInRoom()) {
                        "live"
                    } else {
                        // Outside a live room, the party type comes from the view model.
                        mainViewModel2.partyType()
                    }
                )
                put("page_business_type", pageBusinessType)// 电台 audio  直播 live
                put("occasion_type", nowOccasionType)

                put("duration", playDuration)
                put("business_num", "")
                put("status", "")
                put("report_json", "")
            }
            trackEvent("PartyDuration",jsonObject)

            // Moving the mark to now makes each report cover only the time since the previous one.
            // If an exception is thrown, the mark is not moved.
            playStartTime = now
        } catch (e: Exception) {
            Logger2.errorSelf(this, "startTrackPlayDurationTiming error =" + e.message)
        }
    }

    /**
     * 统计活跃用户
     */
    fun trackActiveUsers() {
        val jsonObject = JSONObject().apply {
            // The device's Android id is the only property sent with this event.
            put("androidId", AndroidIdProvider.getAndroidId())
        }
        trackEvent("EVENT_ACTIVE_USERS",jsonObject)
    }

}
