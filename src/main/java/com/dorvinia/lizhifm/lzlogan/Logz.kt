/*
 * A process-wide logger and upload hub held in the companion object, which itself implements ITree
 * so callers can log through Logz directly. Before init, createLogger hands out loggers of the
 * uninitialized kind. init points the Logan engine at filesDir/logz, registers the flush-broadcast
 * receiver, flips initialized, flushes buffered logs and starts the crash and retry uploads. Each
 * upload method builds one task and submits it to LoganTaskRunner, and the shared listener reports
 * start, success and failure through StatisticReporter. Changing the user id or the biz id re-runs
 * the startup uploads.
 */
package com.dorvinia.lizhifm.lzlogan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.logan.LoganFacade
import app.logan.engine.LoganEngine
import com.zentezo.component.basetool.id.IdGenerator
import com.zentezo.component.basetool.env.Environments
import com.dorvinia.lizhifm.lzlogan.base.Logger
import com.dorvinia.lizhifm.lzlogan.config.ComponentBaseUrlCallback
import com.dorvinia.lizhifm.lzlogan.config.LogFileConfig
import com.dorvinia.lizhifm.lzlogan.config.LogzConfig
import com.dorvinia.lizhifm.lzlogan.task.DeviceInfo
import com.dorvinia.lizhifm.lzlogan.task.LoganTaskUtils
import com.dorvinia.lizhifm.lzlogan.task.StatisticReporter
import com.dorvinia.lizhifm.lzlogan.tree.ITree
import com.dorvinia.lizhifm.lzlogan.upload.LoganTaskRunner
import com.dorvinia.lizhifm.lzlogan.upload.callback.ILogzUploadListener
import com.dorvinia.lizhifm.lzlogan.upload.task.FeedBackUTask
import com.dorvinia.lizhifm.lzlogan.upload.task.SyncCmdUTask
import com.dorvinia.lizhifm.lzlogan.upload.task.SyncRetryUTask
import com.dorvinia.lizhifm.lzlogan.upload.task.ThirdSdkUTask
import java.io.File
import java.util.concurrent.ExecutorService

class Logz {

    companion object LogzTree : ITree {

        internal var appContext: Context? = null

        /**
         * Starts non-empty and is replaced in init. startUploadTasks gives up only when this,
         * userId (0 meaning unset) and bizId are all unset.
         */
        internal var appVersion: String = "Unknow"// 用于补传日志对应的版本信息

        internal var userId: Long = 0L // 用于补传日志的上传用户id

        internal var bizId: String? = "0" // 用于补传日志的业务id

        internal var productKey: String? = null

        internal var appId: String? = null

        internal var deviceId: String? = null

        /**
         * createLogger reads this at each call. Only LogzInitLambda1 sets it to true, during init.
         */
        internal var initialized = false

        internal var debugEnabled = false

        // 上次上传同步指令的时间
        internal var lastUploadTime = 0L


        /**
         * Built on the first getExecutor call. Kotlin's default lazy is synchronized, so threads
         * racing on that first call share one executor.
         */
        private val executors = lazy(LogzExecutorsInit)

        /**
         * Each callback builds a fresh map with a new transaction id. The file name goes under
         * uploadUrl and the description under filePath, and the failure event carries exceptionMsg
         * instead of uploadType.
         */
        private var uploadListener = object : ILogzUploadListener {
            override fun onLogUploadSuccess(uploadType: Int, logFileName: String, description: String) {
                val params = hashMapOf<String, Any?>()
                params["transactionId"] = IdGenerator.nextId()
                params["uploadType"] = uploadType
                params["uploadUrl"] = logFileName
                params["filePath"] = description
                StatisticReporter.reportEvent("EVENT_SUPPORT_LOGZ_UPLOAD_SUCCESS", params)
            }

            override fun onLogUploadStart(uploadType: Int, logFileName: String, description: String) {
                val params = hashMapOf<String, Any?>()
                params["transactionId"] = IdGenerator.nextId()
                params["uploadType"] = uploadType
                params["uploadUrl"] = logFileName
                params["filePath"] = description
                StatisticReporter.reportEvent("EVENT_SUPPORT_LOGZ_UPLOAD_START", params)
            }

            override fun onLogUploadFailure(
                uploadType: Int,
                logFileName: String,
                description: String,
                exceptionMsg: String
            ) {
                val params = hashMapOf<String, Any?>()
                params["transactionId"] = IdGenerator.nextId()
                params["exceptionMsg"] = exceptionMsg
                params["uploadUrl"] = logFileName
                params["filePath"] = description
                StatisticReporter.reportEvent("EVENT_SUPPORT_LOGZ_UPLOAD_FAIL", params)
            }
        }

        private var config: LogzConfig = LogzConfig.Builder().build()

        private var loganConfig: LogFileConfig = LogFileConfig.Builder().build()


        /**
         * Recomputed on every read from frame 8 of the current stack. Adding or removing a call
         * between the logging caller and this getter changes which class becomes the tag.
         */
        override val tag: String
            get() = getCallerTag(8)

        /**
         * The variant is fixed when the logger is created, so one created before init stays the
         * uninitialized kind even after init. UnInitBuilder.flushLogs writes out what that kind
         * buffered.
         */
        fun createLogger(tag: String?): ITree {
            return if (initialized) {
                Logger.Builder().apply { setTag(tag) }
            } else {
                Logger.UnInitBuilder().apply { setTag(tag) }
            }
        }

        /**
         * Every log call creates a new logger, tagged with the caller class found by tag.
         */
        override fun log(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
            createLogger(tag).log(priority, t, message, args = args)
        }

        override fun log(priority: Int, message: String, args: Array<out Any?>) {
            createLogger(tag).log(priority, message, args = args)
        }

        override fun log(priority: Int, object1: Any?) {
            createLogger(tag).log(priority, object1)
        }

        fun getProductKey(): String? {
            return productKey
        }

        fun getBizId(): String? {
            return bizId
        }

        fun getConfig(): LogzConfig {
            return config
        }

        fun getAppContext(): Context? {
            return appContext
        }

        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        fun getAppVersion(): String {
            return appVersion
        }

        fun getLoganConfig(): LogFileConfig {
            return loganConfig
        }

        fun getUserId(): Long {
            return userId
        }

        fun getDeviceId(): String? {
            return deviceId
        }

        /**
         * 初始化：日志写入 filesDir/logz 下的文件，初始化之前缓存在内存中的日志随后落盘
         */
        @JvmStatic
        fun init(context: Context, logzConfig: LogzConfig, appId: String?, deviceId: String?) {
            // These fields are filled before anything logs or uploads, because the tasks started
            // at the end read the context, version and ids through the getters.
            appContext = context.applicationContext
            config = logzConfig
            debugEnabled = logzConfig.debugEnabled
            this.appId = appId
            this.deviceId = deviceId
            appVersion = DeviceInfo.appVersion(context)
            // Set before the flush broadcast handled below can trigger LoganFacade.flush.
            LoganFacade.engine = LoganEngine(File(context.filesDir, "logz").absolutePath)
            // 上传地址取当前环境的 logz 组件配置
            Environments.loadComponentAsync(context, "logz", ComponentBaseUrlCallback(context))
            // 收到落盘广播时把缓存写入文件
            ContextCompat.registerReceiver(context.applicationContext, object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    LoganFacade.flush()
                }
            }, IntentFilter("lizhi.logz.flush"), ContextCompat.RECEIVER_NOT_EXPORTED)
            // LogzInitLambda1 marks the logger initialized and flushes buffered logs.
            // LogzInitLambda2 then sends the flush broadcast and schedules a sync retry.
            LogzInitLambda1.invoke()
            LogzInitLambda2(context).invoke()
            startUploadTasks(context, logzConfig)
        }

        /**
         * 记录crash：写一条错误日志并记下crash时间，下次启动时上传crash之前的日志
         */
        fun markCrash(message: String) {
            // Logs the message and stores the crash time, but only once init has set appContext.
            // It then flushes so the entry is written out, and the next startup's
            // LogzCrashUploadRunnable uploads the logs up to that time.
            e(message)
            appContext?.let { LoganTaskUtils.setCrashTime(it, System.currentTimeMillis()) }
            LoganFacade.flush()
        }

        internal fun getExecutor(): ExecutorService {
            return executors.value
        }

        fun getUploadListener(): ILogzUploadListener {
            return uploadListener
        }

        private fun getCallerTag(depth: Int): String {
            return try {
                val stackTrace = Thread.currentThread().stackTrace
                // depth is clamped to the last frame: with 5 frames and depth 8, the index becomes
                // 4. An empty stack gives index -1, whose exception is caught; that case and an
                // empty class name both fall back to Lizhi_Logz.
                val index = if (depth > stackTrace.size - 1) stackTrace.size - 1 else depth
                val tag = stackTrace[index].className
                if (!TextUtils.isEmpty(tag)) {
                    tag
                } else {
                    "Lizhi_Logz"
                }
            } catch (ex: Exception) {
                "Lizhi_Logz"
            }
        }

        /**
         * 有版本、用户id或业务id时，上传crash日志并延迟5秒执行启动重试任务
         */
        private fun startUploadTasks(context: Context, logzConfig: LogzConfig) {
            // Skips only when all three are unset. Version "", userId 0 and bizId null skip, but
            // userId 42 alone is enough to run.
            if (getAppVersion().isNullOrEmpty() && getUserId() == 0L && getBizId().isNullOrEmpty()) {
                return
            }
            // The crash upload goes straight to the executor, while the start retry is posted to
            // the main looper 5000 ms later. Every call, including those from updateBizId and
            // updateUserId, schedules both again.
            getExecutor().execute(LogzCrashUploadRunnable(context, logzConfig))
            Handler(Looper.getMainLooper()).postDelayed(LogzStartRetryRunnable(context), 5000L)
        }

        /**
         * 同步指令上传存活时间的重试任务
         */
        internal fun scheduleSyncRetry(beginTime: Long) {
            val task = SyncRetryUTask.Builder()
                .apply { withBeginTime(beginTime) }
                .build()
            // When getInstance returns null, the safe call drops the task silently, and the other
            // upload methods do the same.
            LoganTaskRunner.getInstance()?.submitTask(task)
        }

        /**
         * 提交反馈日志上传任务
         */
        fun uploadFeedback(time: Long, priority: Int, manual: Boolean, force: Boolean) {
            val task = FeedBackUTask.Builder()
                .apply {
                    withSendTime(time)
                    withPriority(priority)
                    withUploadRoomLogs(manual)
                    withForceUpload(force)
                }
                .build()
            LoganTaskRunner.getInstance()?.submitTask(task)
        }

        /**
         * 提交第三方sdk日志上传任务
         */
        fun uploadThirdSdk(
            sdkName: String?,
            filePath: String?,
            description: String?,
            callback: ((Int) -> Unit)? = null
        ) {
            val task = ThirdSdkUTask.Builder()
                .apply {
                    setSdkName(sdkName)
                    setFilePath(filePath)
                    setDescription(description)
                    setCallback(callback)
                }
                .build()
            LoganTaskRunner.getInstance()?.submitTask(task)
        }

        /**
         * 提交同步指令日志上传任务
         */
        fun uploadSyncCmd(
            startTime: Long,
            endTime: Long,
            priority: Int,
            force: Boolean,
            callback: ((Int) -> Unit)?
        ) {
            val task = SyncCmdUTask.Builder()
                .apply {
                    withPriority(priority)
                    withForceSend(force)
                    withBeginTime(startTime)
                    withEndTime(endTime)
                    setCallback(callback)
                }
                .build()
            LoganTaskRunner.getInstance()?.submitTask(task)
        }

        fun updateBizId(newBizId: String?) {
            // Equal values, including null to null, do nothing. A change is logged and, once init
            // has set the context, runs startUploadTasks again.
            if (bizId != newBizId) {
                bizId = newBizId
                createLogger("LoganTask").i("Logan set bizld : $bizId in memory success!")
                val context = getAppContext()
                if (context != null) {
                    startUploadTasks(context, getConfig())
                }
            }
        }

        fun updateUserId(newUserId: Long) {
            if (userId != newUserId) {
                userId = newUserId
                createLogger("LoganTask").i("Logan set userid : $userId in memory success!")
                val context = getAppContext()
                if (context != null) {
                    startUploadTasks(context, getConfig())
                }
            }
        }

        /**
         * 发送触发日志落盘的广播
         */
        fun sendFlushBroadcast(context: Context) {
            val broadcastIntent = Intent("lizhi.logz.flush").apply {
                // Limiting the intent to this package delivers it only inside this app, matching
                // the not-exported receiver registered in init.
                `package` = context.packageName
            }
            context.sendBroadcast(broadcastIntent)
        }

        @JvmStatic
        fun createTree(tag: String?): ITree {
            return createLogger(tag)
        }

        @JvmStatic
        fun debugArgs(message: String?, vararg args: Any?) {
            d(message, *args)
        }

        @JvmStatic
        fun infoArgs(message: String?, vararg args: Any?) {
            i(message, *args)
        }

        @JvmStatic
        fun warn(message: String?) {
            w(message)
        }

        @JvmStatic
        fun error(message: String?) {
            e(message)
        }

        @JvmStatic
        fun errorArgs(message: String?, vararg args: Any?) {
            e(message, *args)
        }

        @JvmStatic
        fun errorThrowable(t: Throwable?) {
            e(t)
        }
    }

}
