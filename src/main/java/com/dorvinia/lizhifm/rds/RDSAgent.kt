/*
 * Static entry point, exposed to Java through @JvmStatic, that forwards every call to the single
 * RDSAgentDelegate instance. init fills the shared RDSHeader with the app and channel ids, gives
 * the delegate the application and config, then calls loadHostConfig and initRepository in that
 * order; posting and uploading go through the same delegate afterwards.
 */
package com.dorvinia.lizhifm.rds

import android.app.Application
import android.content.Context
import com.dorvinia.lizhifm.rds.config.RDSConfig
import com.dorvinia.lizhifm.rds.delegate.RDSAgentDelegate
import com.dorvinia.lizhifm.rds.protocal.RDSHeader

/**
 * 数据上报入口：事件写入本地文件，定时切片后上传
 */
object RDSAgent {

    /**
     * Event parameters read at the time the event is posted.
     */
    interface ReceiveMapParamsCallback {
        fun get(): Map<String, Any>?
    }

    @JvmStatic
    fun init(application: Application, appId: String, channelId: String, channel: String?, config: RDSConfig) {
        val delegate = RDSAgentDelegate.instance
        // initState leaves INIT_NONE before any setup, so a repeated call returns at once and the
        // first call's ids and config stay in place.
        if (delegate.initState != RDSAgentDelegate.INIT_NONE) {
            return
        }
        delegate.initState = RDSAgentDelegate.INIT_PROCESS
        RDSHeader.instance.appId = appId
        RDSHeader.instance.channelId = channelId
        RDSHeader.instance.channel = channel
        delegate.context = application
        delegate.rdsConfigNullable = config
        delegate.loadHostConfig(config)
        delegate.initRepository()
    }

    @JvmStatic
    fun setUncaughtExceptionHandler(handler: (Thread, Throwable) -> Unit) {
        RDSAgentDelegate.instance.setUncaughtExceptionHandler(handler)
    }

    @JvmStatic
    fun getContext(): Context? = RDSAgentDelegate.instance.context

    @JvmStatic
    fun postEvent(eventId: String, callback: ReceiveMapParamsCallback) {
        RDSAgentDelegate.instance.postEventPrivate(eventId, callback)
    }

    /**
     * Cuts the events written so far into a file and uploads it now.
     */
    @JvmStatic
    fun triggerUpload() {
        RDSAgentDelegate.instance.triggerUploadPrivate()
    }
}
