/*
 * Runs a background thread that wakes every intervalSeconds, logs this process's total PSS in
 * megabytes and requests garbage collection above 150 MB. start must run first, because it stores
 * the ActivityManager that getTotalPssMb uses on Android 9 and below. The loop never ends, so
 * calling start twice runs two monitors.
 */
package com.zentezo.smartlife.lzbk.monitor.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Process
import com.zentezo.smartlife.lzbk.monitor.log.LogUtil
import kotlin.concurrent.thread

/**
 * 内存监测
 */
object MemoryMonitor {

    private var activityManager: ActivityManager? = null

    /**
     * 定时执行的时间间隔
     * 单位： 秒
     */
    private val intervalSeconds = 60

    /**
     * 上报内存
     */
    private fun reportMemory(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(ActivityManager.MemoryInfo())
        val totalPssMb = getTotalPssMb()
        LogUtil.log("MemoryMonitor getMemoryInfo:$totalPssMb MB")
        //超过150MB时主动GC
        if(totalPssMb > 150){
            // Runtime.gc is only a request; the VM may ignore it.
            Runtime.getRuntime().gc()
            LogUtil.log("MemoryMonitor Runtime.getRuntime().gc()")
        }
    }

    /**
     * 获得总的 pss.
     *
     * @return pss (MB)
     */
    private fun getTotalPssMb(): Int {
        var pss = 0
        try {
            val memInfo: Debug.MemoryInfo?
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                memInfo = Debug.MemoryInfo()
                Debug.getMemoryInfo(memInfo)
            } else {
                val memInfoArr = activityManager?.getProcessMemoryInfo(
                    intArrayOf(
                        Process.myPid()
                    )
                )
                memInfo = if (memInfoArr != null && memInfoArr.size > 0) {
                    memInfoArr[0]
                } else {
                    null
                }
            }
            // A null memInfo throws here and is caught below, so the method returns 0.
            val totalPss = memInfo!!.totalPss
            // totalPss is in kilobytes, so 307200 KB gives 300 MB, while a negative value gives 0.
            pss = if (totalPss >= 0) totalPss / 1024 else 0
        } catch (e: Exception) {
            LogUtil.log("getMemoryData,e=${e.message}")
        }
        return pss
    }

    /**
     * 开始监控
     */
    fun start (context: Context) {
        activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        thread {
            while (true){
                // The thread sleeps before the first check, so the first report comes 60 seconds
                // after start.
                Thread.sleep(1000 * intervalSeconds.toLong())
                try {
                    //检查内存
                    reportMemory(context)
                } catch (e: Exception) {
                    LogUtil.log("MemoryMonitor,e=${e.message}")
                }
            }
        }.setName("MemoryMonitor")
    }
}
