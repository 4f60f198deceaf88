/*
 * Funnels analytics events through one background HandlerThread into a file repository, which
 * slices its files and hands them to an uploader. Every postEventPrivate overload turns its input
 * into a message for H, so all repository and upload work runs in order on that one thread. Until
 * RDS_INIT_REPOSITORY has run and set initState to INIT_FINISH, save messages are buffered in
 * eventTempStoreList and other messages are resent every 500 ms, up to a limit. After init, an
 * auto-cut timer reschedules itself, and files cut by the repository come back as RDS_UPLOAD
 * messages. checkAlive rebuilds the thread and handler if the thread has stopped.
 */
package com.dorvinia.lizhifm.rds.delegate

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.zentezo.component.basetool.common.DeviceUtils
import com.zentezo.component.basetool.common.LocaleUtils
import com.zentezo.component.basetool.common.ProcessUtils
import com.zentezo.component.basetool.env.Environments
import com.dorvinia.lizhifm.rds.RDSAgent
import com.dorvinia.lizhifm.rds.RdsAgent
import com.dorvinia.lizhifm.rds.RdsParam
import com.dorvinia.lizhifm.rds.config.RDSConfig
import com.dorvinia.lizhifm.rds.config.RDSEnvConfig
import com.dorvinia.lizhifm.rds.protocal.ErrorEvent
import com.dorvinia.lizhifm.rds.protocal.RDSBody
import com.dorvinia.lizhifm.rds.protocal.RDSHeader
import com.dorvinia.lizhifm.rds.upload.OnUploadCallback
import com.dorvinia.lizhifm.rds.upload.RDSSender
import com.dorvinia.lizhifm.rds.upload.UploadTask
import com.dorvinia.lizhifm.rds.util.checkWritePermission
import com.dorvinia.lizhifm.rds.util.d
import com.dorvinia.lizhifm.rds.util.e
import com.dorvinia.lizhifm.rds.util.getLocalIpV4Address
import com.dorvinia.lizhifm.rds.util.getNetworkState
import com.dorvinia.lizhifm.rds.util.getRamSize
import com.dorvinia.lizhifm.rds.util.getRomTotalSize
import com.dorvinia.lizhifm.rds.util.gson
import com.dorvinia.lizhifm.rds.util.i
import com.dorvinia.lizhifm.rds.util.isRooted
import com.dorvinia.lizhifm.rds.util.sensorStateList
import com.dorvinia.lizhifm.rds.writer.RDSFile
import com.dorvinia.lizhifm.rds.writer.RDSFileRepository
import java.io.File
import java.util.LinkedList

class RDSAgentDelegate private constructor() {

    companion object {

        /**
         * Message codes read by H.safeHandleMessage; only RDS_INIT_REPOSITORY skips the
         * not-yet-initialized gate.
         */
        private const val RDS_SAVE_LOG = 0x00
        private const val RDS_TRIGGER_FORCE_CUT = 0x01
        private const val RDS_AUTO_CUT = 0x02
        private const val RDS_UPLOAD = 0x03
        private const val RDS_INIT_REPOSITORY = 0x04

        /**
         * Values for initState; H moves INIT_PROCESS back to INIT_NONE when a message throws, so
         * init can be attempted again.
         */
        const val INIT_NONE = 0
        const val INIT_PROCESS = 1
        const val INIT_FINISH = 2

        @JvmStatic
        val instance: RDSAgentDelegate by lazy {
            RDSAgentDelegate()
        }
    }

    internal var context: Context? = null


    /**
     * Volatile because it is read and written across threads; in this class only the handler
     * thread sets INIT_FINISH.
     */
    @Volatile
    internal var initState: Int = INIT_NONE

    internal var rdsConfigNullable: RDSConfig? = null
    /**
     * Throws until rdsConfigNullable is assigned, and every handler branch and the upload success
     * callback read it, so they all depend on config being set first.
     */
    val rdsConfig: RDSConfig
        get() {
            return rdsConfigNullable
                ?: throw IllegalStateException("RDSAgentDelegate is not init yet")
        }

    /**
     * Set only through setUncaughtExceptionHandler; called both for exceptions caught inside H and
     * when a thread rebuilt by checkAlive dies.
     */
    internal var uncaughtExceptionHandler: ((Thread, Throwable) -> Unit)? = null
        private set

    internal var rdsEnvConfig = RDSEnvConfig()


    private val repository = RDSFileRepository()
    /**
     * Started at construction so its looper exists for mH; daemon so it does not keep the process
     * alive on its own.
     */
    private var hThread = HandlerThread("RDSAgent_v2").also {
        it.isDaemon = true
        it.start()
    }

    /**
     * Holds events posted before init finishes; in this class it is touched only on the handler
     * thread, so the plain LinkedList is not locked.
     */
    private val eventTempStoreList = LinkedList<RDSBody>()
    private val rdsSender = RDSSender()

    /**
     * Replaced by checkAlive; every use goes through mH?., so a null handler silently drops the
     * message.
     */
    internal var mH: H? = H(hThread.looper)

    init {
        // Turns each cut file into an RDS_UPLOAD message so the upload starts on the handler
        // thread, not in the repository's call stack.
        repository.onCuttedCallback = { file ->
            d("onCutted $file")
            mH?.let { it.sendMessage(it.obtainMessage(RDS_UPLOAD, file)) }
        }
        rdsSender.onUploadCallback = object : OnUploadCallback {
            override fun onSuccess(task: UploadTask) {
                // The == true check treats a null deleteAfterUpload as keep; deletion is posted to
                // the handler thread so it runs in sequence with repository writes.
                if (rdsConfig.deleteAfterUpload == true) {
                    mH?.post {
                        d("上传完成 ${task.file}")

                        task.file.file.delete()
                        task.file.saveInfo?.delete()
                    }
                }
            }

            override fun onFailure(task: UploadTask, message: String?) {
                d("上传失败，原因：$message")
            }
        }
    }

    /**
     * The interval is in milliseconds, as the log shows: 60000 prints "60s" and the cut fires a
     * minute later.
     */
    private fun autoCutAfterSettingInterval() {
        val interval = rdsConfig.sliceUploadInterval
        d("${interval/1000}s后触发切片")
        mH?.sendEmptyMessageDelayed(RDS_AUTO_CUT, interval)
    }

    private fun checkAlive() {
        // A thread ended by stop() or a crash is replaced along with its handler; messages queued
        // on the old looper are not carried over. Only replacement threads get a handler installed
        // here; the first thread gets one via setUncaughtExceptionHandler.
        if (!hThread.isAlive) {
            hThread = HandlerThread("RDSAgent_v2").also {
                it.isDaemon = true
                it.start()
                it.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler{
                    override fun uncaughtException(t: Thread, e: Throwable) {
                        e("rds线程意外中止, ${e.message}")
                        uncaughtExceptionHandler?.invoke(t,e)
                    }
                }
            }
            mH = H(hThread.looper)

            i("rds线程重启")
        }
    }

    private fun cutActual() {
        // The repository decides whether to cut; any file it cuts comes back through
        // onCuttedCallback set in init.
        repository.checkIfNeedCut(null, true)
    }

    private fun getRdsDataFromMessage(msg: Message): RDSBody {
        // JsonEvent carries raw JSON that is parsed with gson into a Map here on the handler
        // thread, and null or empty JSON gives null params. Any other object is cast to RDSBody,
        // and a wrong type throws ClassCastException, which handleMessage catches.
        return when (val obj = msg.obj) {
            is JsonEvent -> {
                RDSBody.createRDSEvent(
                    obj.eventId,
                    if (!obj.json.isNullOrEmpty()) gson.fromJson(
                        obj.json,
                        Map::class.java
                    ) else null,
                    obj.time
                )
            }
            else -> {
                obj as RDSBody
            }
        }
    }

    /**
     * Removing the pending cut makes a forced cut restart the full interval instead of a second
     * cut following soon after.
     */
    private fun resetAutoCut() {
        d("重置触发切片时间")
        mH?.removeMessages(RDS_AUTO_CUT)
        autoCutAfterSettingInterval()
    }

    /**
     * Writes buffered events in the order they were posted, then clears the list so none is
     * written twice.
     */
    private fun saveEventLogFromTempList(list: MutableList<RDSBody>) {
        list.forEach {
            i("rds event from temp list: ${it.e?.e}")
            repository.writeToFile(RDSHeader.instance, it)
        }
        list.clear()
        d("完成处理初始化前打的点")
    }

    /**
     * The init message is queued before the client-data event, so on the same handler that event
     * is handled after init and written directly rather than buffered.
     */
    internal fun initRepository() {
        mH?.sendEmptyMessage(RDS_INIT_REPOSITORY)
        context?.let {
            postClientDataPrivate(it, null, null, null)
        }
    }

    /**
     * The host from config is used at once; if the async "rds" env component loads, its "host"
     * extra replaces it, falling back to the config host when the extra is absent. Without a
     * context only the config host is used.
     */
    internal fun loadHostConfig(rdsConfig: RDSConfig) {
        rdsEnvConfig.host = rdsConfig.host

        context?.let {
            Environments.loadComponentAsync(it, "rds") { component ->
                if (component != null) {
                    rdsEnvConfig.host =
                        component.getExtra<String>("host") ?: rdsConfig.host
                    d("读取到 env 文件, host = ${rdsEnvConfig.host}")
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    internal fun postClientDataPrivate(
        context: Context,
        lat: Double?,
        lng: Double?,
        idfa: String? = null
    ) {
        // The "first" flag in prefs "RDS_v2" picks the event: the first call sends the full device
        // profile under the _ALL id, later calls only the basic fields under _UPDATE.
        val pref =
            context.getSharedPreferences("RDS_v2", Context.MODE_PRIVATE)

        val isFirstTime = pref.getBoolean("first", true)
        val eventId = if (isFirstTime) "EVENT_SUPPORT_RDS_CLIENTDATA_ALL" else "EVENT_SUPPORT_RDS_CLIENTDATA_UPDATE"

        postEventPrivate(eventId, object : RdsAgent.RdsParamCallback {
            override fun get(): RdsParam {
                val param = RdsParam
                    .create("os_version", Build.VERSION.SDK_INT.toString())
                    .put("idfa", idfa)
                    .put("lat", lat)
                    .put("lng", lng)
                    .put("network", getNetworkState(context))


                // Extra device fields are added only on the first report.
                if (isFirstTime) {
                    param.put("modulename", DeviceUtils.getModel())
                        .put("brand", Build.BRAND)
                        .put("vername", context.packageManager.getPackageInfo(
                            context.packageName,
                            PackageManager.GET_META_DATA
                        ).versionName)
                        .put("country", LocaleUtils.getCountry2())
                        .put("language", LocaleUtils.getLanguage2())
                        .put("cpu", Build.CPU_ABI)
                        .put("romsize", getRomTotalSize())
                        .put("ramsize", getRamSize())
                        .put("isjailbroken", if (isRooted()) "1" else "0")
                        .put(
                            "resolution",
                            "${context.resources.displayMetrics.widthPixels}*${context.resources.displayMetrics.heightPixels}"
                        )
                        .put("sensor", sensorStateList(context))
                        .put("uptimeMillis", SystemClock.uptimeMillis())
                        .put("elapsedRealtime", SystemClock.elapsedRealtime())
                        .put("localIpAddress", getLocalIpV4Address())
                }

                return param
            }
        })
        // The flag is cleared only after postEventPrivate returns, which has already run the
        // callback synchronously; apply() writes it asynchronously.
        if (isFirstTime) {
            pref.edit().putBoolean("first", false).apply()
        }
    }

    /**
     * Defers JSON parsing to the handler thread by wrapping the string in JsonEvent.
     */
    internal fun postEventPrivate(eventId: String, json: String? = null) {
        checkAlive()
        mH?.run {
            sendMessage(
                obtainMessage(
                    RDS_SAVE_LOG,
                    JsonEvent(
                        eventId,
                        json
                    )
                )
            )
        }

    }

    /**
     * Installed on the current thread and also stored, so H's catch path and threads rebuilt by
     * checkAlive report to the same handler.
     */
    internal fun setUncaughtExceptionHandler(handler: (Thread, Throwable) -> Unit) {
        uncaughtExceptionHandler = handler
        hThread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                handler.invoke(t, e)
            }
        }
    }

    /**
     * quitSafely, from API 18, lets messages already due run before the looper ends, while quit
     * drops all pending ones. Later postEventPrivate calls restart the thread through checkAlive.
     */
    fun stop() {
        if (Build.VERSION.SDK_INT >= 18) {
            hThread.quitSafely()
        } else {
            hThread.quit()
        }
    }

    /**
     * Before init this message goes through H's resend path rather than being buffered.
     */
    internal fun triggerUploadPrivate() {
        d("主动触发日志切片上传")
        mH?.sendEmptyMessage(
            RDS_TRIGGER_FORCE_CUT
        )
    }

    /**
     * The callback runs on the caller's thread; if it throws, an EVENT_ERROR_EVENT_EXPECTION event
     * carrying the original id and message is saved instead, so the caller never sees the
     * exception.
     */
    internal fun postEventPrivate(eventId: String, callback: RdsAgent.RdsParamCallback) {
        checkAlive()
        val body =
            try { RDSBody.createRDSEvent(eventId, callback.get().params) } catch (e: java.lang.Exception) {
                e(e.message ?: "unknown exception" )
                RDSBody.createRDSEvent("EVENT_ERROR_EVENT_EXPECTION", ErrorEvent(eventId, e.message))
            }
        mH?.run {
            sendMessage(
                obtainMessage(
                    RDS_SAVE_LOG,
                    body
                )
            )
        }
    }

    /**
     * A null rdsParam gives an event with null params.
     */
    internal fun postEventPrivate(eventId: String, rdsParam: RdsParam?) {
        checkAlive()
        mH?.run {
            sendMessage(
                obtainMessage(
                    RDS_SAVE_LOG,
                    RDSBody.createRDSEvent(eventId, rdsParam?.params)
                )
            )
        }
    }

    /**
     * Same error handling as the RdsParamCallback overload, for a callback that returns a Map
     * directly.
     */
    internal fun postEventPrivate(eventId: String, callback: RDSAgent.ReceiveMapParamsCallback) {
        checkAlive()
        val body = try { RDSBody.createRDSEvent(eventId, callback.get())} catch (e: Exception) {
            e(e.message ?: "unknown exception")
            RDSBody.createRDSEvent("EVENT_ERROR_EVENT_EXPECTION", ErrorEvent(eventId, e.message))
        }
        mH?.run {
            sendMessage(
                obtainMessage(
                    RDS_SAVE_LOG,
                    body
                )
            )

        }
    }

    internal fun postEventPrivate(eventId: String, rdsParam: Map<String, Any>?) {
        checkAlive()
        mH?.run {
            sendMessage(
                obtainMessage(
                    RDS_SAVE_LOG,
                    RDSBody.createRDSEvent(eventId, rdsParam)
                )
            )
        }
    }


    /**
     * Exceptions from processing are logged and reported rather than rethrown, so one bad message
     * does not end the looper.
     */
    inner class H(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            try {
                safeHandleMessage(msg)
            } catch (e: Exception) {
                e(e)
                if (uncaughtExceptionHandler != null) {
                    uncaughtExceptionHandler?.invoke(Thread.currentThread(), e)
                }
                if (initState == INIT_PROCESS) {
                    initState = INIT_NONE
                    e("初始化过程失败")
                }
            }
        }

        private fun safeHandleMessage(msg: Message) {
            // Gate before init. The resend count rides in arg1: a message sent with arg1 0 is
            // resent after 500 ms with arg1 1, and so on, until arg1 9 gives 10 and the message is
            // dropped. That is at most 9 resends over about 4.5 s, with obj kept, so an upload
            // file survives.
            if (initState != INIT_FINISH && msg.what != RDS_INIT_REPOSITORY) {
                if (msg.what == RDS_SAVE_LOG) {
                    val rdsBody = getRdsDataFromMessage(msg)
                    d("还没初始化完成，事件${rdsBody.e?.e}存入临时列表")
                    eventTempStoreList.add(rdsBody)
                } else {
                    (msg.arg1 + 1).let {
                        if (it >= 10) {
                            i("没有调用初始化，发送事件${msg.what}：$msg")
                            return@let
                        }
                        sendMessageDelayed(
                            obtainMessage(
                                msg.what,
                                it,
                                msg.arg2,
                                msg.obj
                            ), 500
                        )
                        d("还没初始化完成")
                    }
                }

                return
            }
            when (msg.what) {
                RDS_INIT_REPOSITORY -> {
                    // With no context it returns before setting initState, so events keep being
                    // buffered.
                    val ctx = context ?: return
                    // Each fallback is used when the configured path fails checkWritePermission.
                    // The cache directory falls back to the app cache dir plus the process name,
                    // giving each process its own directory.
                    val cacheDir = if (checkWritePermission(rdsConfig.cachePath)) {
                        rdsConfig.cachePath!!
                    } else {
                        ctx.cacheDir.path + "/" + ProcessUtils.getProcessName(ctx)
                    }

                    val path: String =
                        if (checkWritePermission(rdsConfig.path)) {
                            rdsConfig.path!!
                        } else {
                            // getExternalFilesDir returns null when external storage is
                            // unavailable, so internal filesDir/rds2 is then used.
                            ctx.getExternalFilesDir("rds2")?.path ?:
                                    File(ctx.filesDir, "rds2").path
                        }

                    // init repo
                    repository.initRepository(
                        cacheDir,
                        path,
                        1L shl 20,
                        rdsConfig.encryptKey16,
                        rdsConfig.encryptIv16
                    )
                    // Set only after initRepository returns, so if it throws, the state stays
                    // unfinished and handleMessage can reset INIT_PROCESS.
                    initState = INIT_FINISH
                    d("初始化完成")

                    autoCutAfterSettingInterval()

                    // Buffered events are written here, ahead of any message still queued behind
                    // the init message.
                    saveEventLogFromTempList(eventTempStoreList)
                }
                RDS_SAVE_LOG -> {
                    val rdsBody = getRdsDataFromMessage(msg)
                    i("rds event: ${rdsBody.e?.e}")
                    repository.writeToFile(RDSHeader.instance, rdsBody)
                }
                // Rescheduling after each cut makes the auto-cut a repeating loop at
                // sliceUploadInterval.
                RDS_AUTO_CUT -> {
                    cutActual()
                    autoCutAfterSettingInterval()
                }
                // The timer is reset before the cut so the next automatic cut comes a full
                // interval after this one.
                RDS_TRIGGER_FORCE_CUT -> {
                    resetAutoCut()
                    cutActual()
                }
                // A non-null obj is the RDSFile sent by onCuttedCallback, wrapped into an
                // UploadTask.
                RDS_UPLOAD -> {
                    rdsSender.upload(
                        if (msg.obj != null) {
                            UploadTask.createTask(msg.obj as RDSFile)
                        } else {
                            null
                        }
                    )
                }
            }
        }

    }


}
