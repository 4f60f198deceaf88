/*
 * Pushes media playback details to a vehicle instrument cluster through
 * ClusterManager.sendCommand, using numeric command codes with a Bundle or an int state as
 * payload. A singleton resolves one ClusterManager during init: first as a system service, then,
 * except on channel gq_a26, through a reflective static getInstance call. If both lookups fail,
 * the manager stays null and every send here silently does nothing. The single-field setters are
 * gated on ChannelManager.isGq, while startPlayback and resumePlayback are gated on isGqA60.
 * startPlayback stores the media name and cover in MMKV so that resumePlayback can send them again
 * later.
 */
package com.zentezo.smartlife.lizhicar.panel

import android.cluster.ClusterManager
import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DashBoardManager {
    /**
     * Written only during init, and left null when neither lookup succeeds. Every sender uses a
     * safe call, so commands are dropped while it is null.
     */
    private var clusterManager: ClusterManager? = null

    init {
        // 只在 isGq 渠道下进行相关操作
        runIfEnabled {

            // 优先从系统服务获取
            try {
                // Loading the class by name first means that on a system without it, the failure
                // is a caught exception that is logged, rather than one that escapes init.
                Class.forName("android.cluster.ClusterManager")
                clusterManager =
                    MainApplication.getContext()?.getSystemService("ClusterManager") as ClusterManager?
            } catch (e: Exception) {
                Logger2.errorSelf(this, "非恒远系统恒远 android.cluster.ClusterManager not found,e=${e.message}")
                e.printStackTrace()
            }

            // The fallback runs only when the service lookup returned null or threw.
            if (clusterManager == null) {
                // On gq_a26 the reflective path is skipped, so the manager stays null there if the
                // service lookup found nothing.
                if (ChannelManager.getChannelSignature() != "gq_a26") {
                    try {
                        val clusterManagerClass = Class.forName("android.cluster.ClusterManager")
                        val method: Method =
                            clusterManagerClass.getDeclaredMethod("getInstance", Context::class.java)
                        // Lets a non-public getInstance be invoked; the null receiver passed to
                        // invoke makes it a static call.
                        method.isAccessible = true
                        clusterManager =
                            method.invoke(null, MainApplication.getContext()) as ClusterManager?
                    } catch (e: Exception) {
                        Logger2.errorSelf(this, "非恒远系统恒远a26 android.cluster.ClusterManager not found,e=${e.message}")
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * init also goes through this check, and it runs on first access to the object. If isGq is
     * false at that moment, the cluster is never resolved, even if the channel changes later.
     */
    fun runIfEnabled(block: () -> Unit) {
        if (ChannelManager.isGq())
            block()
    }

    /**
     * 设置仪表上显示的 app 名称
     */
    fun setAppName(appName: String) {
        if (ChannelManager.isGq()) {
            val bundle = Bundle()
            Logger2.debugSelf(this, "setAppName:$appName")
            bundle.putString("mediaAppName", appName)
            // Command 105 carries the app name under mediaAppName, and is sent even when the name
            // is empty.
            clusterManager?.sendCommand(105, bundle)
        }
    }

    /**
     * 设置仪表上显示的图标
     */
    fun setMediaCover(url: String) {
        if (ChannelManager.isGq()) {
            // An empty URL sends nothing, so the cluster keeps whatever cover it last received.
            if (url.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("albumPath", url)
                clusterManager?.sendCommand(104, bundle)
                Logger2.verboseSelf(this, "setMediaCover,url=$url")
            }
        }
    }

    /**
     * 设置仪表上显示的歌手专辑等名称 BundleKey：mediaName
     */
    fun setMediaName(mediaName: String) {
        if (ChannelManager.isGq()) {
            // Every media name update first resends the app name, using the app_name resource, or
            // an empty string when there is no context.
            setAppName(MainApplication.getContext()?.resources?.getString(R.string.app_name) ?: "")
            Logger2.debugSelf(this, "setMediaName:$mediaName")
            val bundle = Bundle()
            bundle.putString("mediaName", mediaName)
            clusterManager?.sendCommand(101, bundle)
        }
    }

    /**
     * 设置音乐当前进度
     */
    fun setMediaProgress(
        currentHour: Int,
        currentMin: Int,
        currentSec: Int,
        totalHour: Int,
        totalMin: Int,
        totalSec: Int
    ) {
        if (ChannelManager.isGq()) {
            val bundle = Bundle()
            bundle.putInt("curHour", currentHour)
            bundle.putInt("curMinute", currentMin)
            bundle.putInt("curSecond", currentSec)
            bundle.putInt("totalHour", totalHour)
            bundle.putInt("totalMinute", totalMin)
            bundle.putInt("totalSecond", totalSec)
            // Command 102 carries current and total position as six int fields.
            clusterManager?.sendCommand(102, bundle)
            Logger2.verboseSelf(
                this,
                "setMediaProgress,${currentHour}:${currentMin}:${currentSec}-${totalHour}:${totalMin}:${totalSec}"
            )
        }
    }

    /**
     * 设置音乐当前进度
     */
    fun setMediaProgress(
        startDuration: String,
        endDuration: String
    ) {
        if (ChannelManager.isGq()) {
            try {
                // Three or more fields are read as hours:minutes:seconds, with the hours folded
                // into the minutes, otherwise the first two as minutes:seconds. Fewer than two
                // fields, or a non-numeric field, throws and is only logged, and no progress is sent.
                val start = startDuration.split(":")
                val startHms = start.size > 2
                val startMin = if (startHms) start[0].toInt() * 60 + start[1].toInt() else start[0].toInt()
                val startSec = start[if (startHms) 2 else 1].toInt()
                // The hour is derived from total minutes, and minutes keep the hours folded in.
                // For example, "01:02:03" gives hour 1, min 62, sec 3, and "05:30" gives hour 0,
                // min 5, sec 30.
                val startHour = startMin / 60
                val end = endDuration.split(":")
                val endHms = end.size > 2
                val endMin = if (endHms) end[0].toInt() * 60 + end[1].toInt() else end[0].toInt()
                val endSec = end[if (endHms) 2 else 1].toInt()
                val endHour = endMin / 60
                setMediaProgress(startHour, startMin, startSec, endHour, endMin, endSec)
            } catch (e: Exception) {
                Logger2.errorSelf(this, "setMediaProgress,startDuration=$startDuration,endDuration=$endDuration,e=${e.message}")
            }

        }
    }

    /**
     * MEDAI_STATE_STOP 停止，MEDAI_STATE_START 开始，MEDAI_STATE_PAUSE 暂停
     */
    fun stopMediaPlay() {
        runIfEnabled {
            Logger2.debugSelf(this, "stopMediaPlay->MEDAI_STATE_STOP")
            // Command 103 takes an int state: 1 stop, 2 pause, 3 start, as used by these three
            // methods.
            clusterManager?.sendCommand(103, 1) // MEDAI_STATE_STOP
        }
    }

    fun startMediaPlay() {
        runIfEnabled {
            Logger2.debugSelf(this, "startMediaPlay->MEDAI_STATE_START")
            clusterManager?.sendCommand(103, 3) // MEDAI_STATE_START
        }
    }

    fun pauseMediaPlay() {
        runIfEnabled {
            Logger2.debugSelf(this, "pauseMediaPlay->MEDAI_STATE_PAUSE")
            clusterManager?.sendCommand(103, 2) // MEDAI_STATE_PAUSE
        }
    }

    /**
     * Created on first use, which is only in resumePlayback.
     */
    private val mGson by lazy { Gson() }

    /**
     * 播放或切歌流程
     */
    fun startPlayback(mediaName: String, duration: Long, coverUrl: String) {
        // Checks only isGqA60, not isGq, but the progress step below goes through the string
        // overload, which still requires isGq.
        if (!ChannelManager.isGqA60()) return

        Logger2.debug("GQA60", "播放或切歌流程开始执行")
        // The same Bundle is reused for every command, so keys accumulate: for example, the 101
        // and 104 payloads also carry mediaAppName.
        val bundle = Bundle()

        // 命令105：应用名称
        bundle.putString("mediaAppName", "星河电台")
        clusterManager?.sendCommand(105, bundle)

        // 命令101：当前播放电台名称
        putMmkvValue("KEY_MEDIA_NAME", mediaName)
        bundle.putString("mediaName", mediaName)
        clusterManager?.sendCommand(101, bundle)

        // 命令102：起始时间0，结束时间为实际时长
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        // Formatting a millisecond duration in UTC turns it into elapsed time. For example,
        // 3725000 ms gives "01:02:05"; at 24 hours or more, HH wraps back around.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT+00:00") // 设置对应的时区
        val formattedTime = simpleDateFormat.format(duration)

        // Start parses to all zeros; "01:02:05" becomes hour 1, min 62, sec 5.
        setMediaProgress("00:00:00", formattedTime)

        putMmkvValue("KEY_COVER_URL", coverUrl)
        bundle.putString("albumPath", coverUrl)
        clusterManager?.sendCommand(104, bundle)

        // State goes to pause, the name is resent twice, and the sequence ends in start.
        clusterManager?.sendCommand(103, 2) // MEDAI_STATE_PAUSE

        bundle.putString("mediaName", mediaName)
        clusterManager?.sendCommand(101, bundle)

        bundle.putString("mediaName", mediaName)
        clusterManager?.sendCommand(101, bundle)

        clusterManager?.sendCommand(103, 3) // MEDAI_STATE_START
        Logger2.debug("GQA60", "播放或切歌流程执行完毕")
    }

    /**
     * 暂停后播放流程
     */
    fun resumePlayback() {
        if (!ChannelManager.isGqA60()) return

        Logger2.debug("GQA60", "暂停后播放流程开始执行")
        val bundle = Bundle()

        // 命令105：应用名称
        bundle.putString("mediaAppName", "星河电台")
        clusterManager?.sendCommand(105, bundle)

        // 命令101：当前播放电台名称
        bundle.putString("mediaName", getMmkvValue("KEY_MEDIA_NAME", ""))
        // Reads back the name stored by startPlayback, or an empty string if it never ran.
        clusterManager?.sendCommand(101, bundle)

        // 命令102：恢复上次保存的播放进度
        val lastPlayInfo = getMmkvValue("last_playing_info2", "")
        // An empty string makes Gson return null, and malformed JSON throws. Both fall back to a
        // default ProgressInfo2, so resume never fails here.
        val progressInfo = try {
            mGson.fromJson(lastPlayInfo, ProgressInfo2::class.java) ?: ProgressInfo2()
        } catch (e: Exception) {
            ProgressInfo2()
        }
        // Whatever durations ProgressInfo2 holds go through the string parser, where a parse
        // failure is only logged and no progress is sent.
        setMediaProgress(progressInfo.startDuration, progressInfo.endDuration)
        // Reuses the cover URL stored by startPlayback and sends it even when empty, unlike
        // setMediaCover.
        bundle.putString("albumPath", getMmkvValue("KEY_COVER_URL", ""))
        clusterManager?.sendCommand(104, bundle)

        // Goes straight to start, without the pause step that startPlayback sends first.
        clusterManager?.sendCommand(103, 3) // MEDAI_STATE_START
        Logger2.debug("GQA60", "暂停后播放流程执行完成")
    }
}
