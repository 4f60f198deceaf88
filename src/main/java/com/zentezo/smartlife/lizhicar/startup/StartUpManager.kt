/*
 * Runs the app's one-time startup, guarded by a flag. It hands event reporting and SensorManager
 * to the ChannelManager.initChannel callback, then directly sets up MMKV, logging, crash
 * reporting, networking, screen sizing, theme, the car SDK, blur and crash tracking. Order matters
 * because MMKV must exist before DayNightThemeConfig reads its "theme" value. Crash reporting and
 * event reporting run in GlobalScope coroutines, so init returns before they finish. The RxJava
 * error handler and the crash callback both log through Logz and call
 * TrackerReporter.reportAppClose. The crash callback and the ANR monitor also store time-stamped
 * flags in MMKV.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.app.Application
import android.content.Context
import android.os.Build
import com.prilania.opensdk.LiAutoOpenSDK
import com.prilania.opensdk.LiSdkOptions
import com.zentezo.component.basetool.common.DateFormatUtils
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getProcessName
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.retrofit.RetrofitConfig
import com.zentezo.smartlife.lizhicar.player.focus.LXAudioFocus
import com.zentezo.smartlife.lizhicar.reporter.AnalyticsTracker
import com.zentezo.smartlife.lizhicar.reporter.MainEventReporter
import com.zentezo.smartlife.lzbk.monitor.log.LogUtil
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.config.LogzConfig
import io.alterac.blurkit.BlurKit
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import performance.monitor.core.anr.api.PerformanceMonitor

object StartUpManager {
    /**
     * Set before any work is done, so a second call returns early even if the first call failed
     * part way through.
     */
    private var inited = false

    fun init(context: Application) {
        if (inited) {// 只初始化一次
            return
        }
        inited = true
        // When the lambda runs is decided by ChannelManager.initChannel; the steps below start as
        // soon as that call returns.
        ChannelManager.initChannel(context) {
            initEventReporter(context)
            SensorManager.init()
        }

        // Must precede updateDayNightTheme, which reads the "theme" value through getMmkvValue.
        initMmkv(context)
        Logz.init(context, LogzConfig.Builder().setEnabled(true).build(), Constants.appId, Constants.deviceId)
        initBugly(context)
        initRetrofit()
        AutoSizeHelper.init(context)
        DayNightThemeConfig().updateDayNightTheme()
        initLixiangSdk()
        BlurKit.init(context)
        initCrashGuard()

        // RxJava errors that no subscriber handles are logged and reported as an app close. They
        // do not go to RxJava's default handling, which passes them to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler {
            logThrowable(it)
        }
        Logger2.infoSelf(
            this,
            "StartUpManager init,deviceInfo:DEVICE=" + Build.DEVICE + ",PRODUCT=" + Build.PRODUCT
                    + ",DISPLAY=" + Build.DISPLAY
                    + ",SDK_INT=" + Build.VERSION.SDK_INT
                    + ",HARDWARE=" + Build.HARDWARE
                    + ",MODEL=" + Build.MODEL + ","
        )
    }

    private fun logThrowable(throwable: Throwable) {
        Logz.e(throwable)
        TrackerReporter.reportAppClose()
    }

    /** 初始化bugly  */
    private fun initBugly(application: Application) {
        GlobalScope.launch {
            val packageName = application.packageName
            val processName = application.getProcessName()
            val strategy: CrashReport.UserStrategy = CrashReport.UserStrategy(application)
            // 仅当前进程为主进程或进程名未知时上报
            strategy.setUploadProcess(processName == null || processName == packageName)
            strategy.setAppChannel(ChannelManager.getChannelSignature())
            strategy.setCrashHandleCallback(BuglyCrashCallback())
            CrashReport.setUserSceneTag(application, 191035) //自定义的tagid
            CrashReport.putUserData(application, "X-LZDEVICE", Constants.deviceId)
            CrashReport.putUserData(
                application,
                "X-LZUSERID",
                LoginManager.userId
            )
            CrashReport.putUserData(application, "BRANCH", "feature_adapt4.3")
            CrashReport.putUserData(application, "REVISION", "b3f1850")
            CrashReport.setUserId(LoginManager.userId)
            CrashReport.setIsDevelopmentDevice(application, false)
            // Called after the strategy is fully configured, because the strategy object is passed
            // in here.
            CrashReport.initCrashReport(
                application,
                "YOUR_BUGLY_APP_ID",
                false,
                strategy
            )
        }
    }

    private fun initEventReporter(application: Application) {
        // The steps run in order in one coroutine, so reportActiveUsers is issued only after RDS
        // and AnalyticsTracker setup have returned.
        GlobalScope.launch {
            initHook(application)
            initRds(application)
            AnalyticsTracker.setup(
                application,
                ChannelManager.getChannelConfig().cobubMarketKey,
                ChannelManager.getChannelConfig().cobubChannelId,
                "2146",
                LoginManager.userId,
                Constants.isDebug
            )
            MainEventReporter.reportActiveUsers()

        }
    }

    private fun initLixiangSdk() {
        // If either check fails, neither the SDK nor the car event observer is set up.
        if (ChannelManager.isLixiang() && LXAudioFocus.isAudioSourceManagerAvailable()) {//来自于理想渠道
            val options = LiSdkOptions()
            // 设置多屏显示id
            options.mAppDisplayId = 0
            // 设置tag
            options.mAppTag = "LZBK"
            // 设置媒体类型
            options.mMediaType = 1000
            LiAutoOpenSDK.getInstance().init(
                MainApplication.getContext(),
                MainApplication.getContext()?.packageName ?: "",
                options
            )
            Logger2.infoSelf(
                this,
                "initLixiangSDK"
            )
            LXAudioFocus.getInstance().initCarEventObserver()
        }
    }

    private fun initHook(application: Application) {}

    private fun initMmkv(context: Context) {
        val processName = context.getProcessName()
        // MMKV is initialized only in the main process. A null process name also fails this check,
        // whereas initBugly treats null as main.
        if (context.packageName == processName) {//仅在主进程初始化
            val initialize = MMKV.initialize(context.filesDir.absolutePath + "/mmkv")
            Logger2.debugSelf(
                this,
                "initMMKV dir: $initialize"
            )
        }

    }

    private fun initRetrofit() {
        BaseRetrofit.initRetrofitConfig(RetrofitConfig())
    }

    /**
     * The crash reporter calls this when it handles a crash. The returned map adds device and user
     * ids to the report as extra data.
     */
    private class BuglyCrashCallback : CrashReport.CrashHandleCallback() {
        override fun onCrashHandleStart(
            crashType: Int,
            errorType: String,
            errorMessage: String,
            errorStack: String
        ): MutableMap<String, String> {
            val ret = mutableMapOf<String, String>()
            ret["X-LZDEVICE"] = Constants.deviceId
            ret["X-LZUSERID"] = LoginManager.userId
            Logz.markCrash("${ChannelManager.getChannelSignature()}_carsh_${DateFormatUtils.format2(System.currentTimeMillis())}_2.5.2.4")
            TrackerReporter.reportAppClose()
            Logger2.errorSelf(
                this,
                "crash,fatal,errorType=" + errorType + ",errorMessage=" + errorMessage + ",errorStack=\r\n" + errorStack
            )
            // Records the crash time under MMKVKEY_CRASH_FLAG; the ANR handler uses the same
            // format under MMKVKEY_ANR_FLAG.
            putMmkvValue("MMKVKEY_CRASH_FLAG", "crash_${DateFormatUtils.format2(System.currentTimeMillis())}")
            return ret
        }
    }

    private fun initCrashGuard() {
        TrackerReporter.initTracker()
    }

    fun startPerformanceMonitor() {
        val application = MainApplication.getContext()
        // With no application context the monitor is not started, and nothing is logged.
        if (application != null) {
            PerformanceMonitor.init(application, LogUtilAdapter()) {
                // Each ANR is reported through Logger2, printed, and its time stored in MMKV.
                onAnr { error ->
                    Logger2.reportException(error)
                    error.printStackTrace()
                    putMmkvValue("MMKVKEY_ANR_FLAG", "anr_${DateFormatUtils.format2(System.currentTimeMillis())}")
                }
            }
        }
    }

    fun stopPerformanceMonitor(){
        PerformanceMonitor.Monitor.stop()
    }

    /**
     * Forwards the performance monitor's log lines to Logger2.info with their original tag.
     */
    class LogUtilAdapter(): LogUtil.Logger {
        override fun log(tag: String, message: String) {
            Logger2.info(tag, message)
        }

    }


}
