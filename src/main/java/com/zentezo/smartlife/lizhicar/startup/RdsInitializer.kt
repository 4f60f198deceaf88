/*
 * Starts the RDS statistics agent with a fixed host and the app and channel ids, and logs any
 * throwable its uncaught-exception hook receives through Logz. It is invoked from StartUpManager's
 * coroutine inside the ChannelManager.initChannel callback.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.app.Application
import com.zentezo.smartlife.lizhicar.Constants
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.rds.RDSAgent
import com.dorvinia.lizhifm.rds.config.RDSConfig
import com.dorvinia.lizhifm.sdk.platformtools.AppInfo

internal suspend fun initRds(application: Application) {
    val builder: RDSConfig.Builder = RDSConfig.Builder()
    builder.setHost("https://rdstat.example");
    val rdsConfig = builder.build()
    RDSAgent.init(application, Constants.appId, Constants.channelId, AppInfo.channelID, rdsConfig)
    RDSAgent.setUncaughtExceptionHandler { _, throwable ->
        run {
            Logz.e(throwable)
        }
    }
}
