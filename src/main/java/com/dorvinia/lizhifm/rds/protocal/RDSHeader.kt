/*
 * Single shared header: ids stay null until RDSAgent.init sets them, and the device fields are
 * read from Build once, when the instance is created.
 */
package com.dorvinia.lizhifm.rds.protocal

import android.os.Build

/**
 * What every event file starts with: app, channel, device.
 */
class RDSHeader private constructor() {
    var appId: String? = null
    var channelId: String? = null
    var channel: String? = null
    val platform = "android"
    val model: String? = Build.MODEL
    val osVersion: String? = Build.VERSION.RELEASE

    companion object {
        @JvmStatic
        val instance = RDSHeader()
    }
}
