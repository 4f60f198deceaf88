/*
 * Sends analytics events through Tracker2 as EventModel objects tagged with the LiZhiFM app. Every
 * event is skipped when the channel has tracking disabled. initTracker initializes the SDK and
 * reports an app open, storing the open time in MMKV. reportAppClose reads that stored time back
 * to report how long the session lasted. The open report has to come first; otherwise the stored
 * start time defaults to 0.
 */
package com.zentezo.smartlife.lizhicar.startup

import app.track.TrackLog
import app.track.Tracker2
import com.quatavo.trackservice.EventApp
import com.quatavo.trackservice.EventModel
import com.quatavo.trackservice.EventSource
import com.quatavo.trackservice.EventType
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue

object TrackerReporter {
    private val START_TIME_KEY = "APP_START_TIME"
    private val LOG_TAG = "WMtrackerAgent"

    fun reportAppClose(){
        reportEvent(EventType.Click, EventSource.Screen, "close_app")
        // Falls back to 0 when no open time was stored, and then timeLength equals the raw current
        // reading.
        val startTime = (getMmkvValue(START_TIME_KEY, 0L)).toLong()
        // nanoTime divided by 1,000,000 gives monotonic milliseconds, meaningful only when
        // compared with another reading. Example: an open at 5000 ms and a close at 65000 ms
        // report 60000.
        val currentTime = (System.nanoTime()/1000000)
        val timeLength = currentTime-startTime
        Logger2.debug(LOG_TAG, "退出上报，timeLength = $timeLength")
        reportEvent(EventType.End, EventSource.Screen, "close_time",value = "$timeLength")
    }

    fun reportAppOpen(){
        Logger2.debug(LOG_TAG, "启动上报")
        reportEvent(EventType.Click, EventSource.Screen, "open_app")
        val startTime = (System.nanoTime()/1000000)
        reportEvent(EventType.Start, EventSource.Screen, "open_time",value = "$startTime")
        putMmkvValue(START_TIME_KEY, startTime)
    }

    fun initTracker(){
        if (!ChannelManager.isTrackerEnabled()) return

        Logger2.debug(LOG_TAG, "初始化远星打点sdk")
        // The SDK is initialized before reportAppOpen sends its first events.
        Tracker2.init(MainApplication.getContext())
        reportAppOpen()
    }

    fun reportEvent(
        event: EventType, source: EventSource, action: String, pageName: String = "None", value: String = ""
    ){
        // Checked on every call, so callers need not check the tracking flag themselves.
        if (!ChannelManager.isTrackerEnabled()) return

        val eventModel = EventModel()
        eventModel.apply {
            app = EventApp.LiZhiFM
            this.action = action
            this.event = event
            this.source = source
            setValue(value)
            this.page = pageName
        }

        // Failures while tracking are logged and swallowed, so reporting never throws into the
        // caller.
        try {
            Tracker2.track(eventModel)
        } catch (t: Exception) {
            Logger2.errorSelf(this, t)
            TrackLog.debug(LOG_TAG, "sendTracker:$t")
        }
    }
}
