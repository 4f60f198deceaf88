/*
 * Success callback for the app config request. It logs the config and, when it is not null, sets
 * the view model's listen-time report interval and saves the default rolling message and agora app
 * id to MMKV.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.mmkv
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class LzAppConfigSuccessHandler(private val execute: BaseViewModel<LizhiRepository>.Execute<LzConfig>, private val model: MainViewModel2) : (LzConfig?) -> Unit {
    override fun invoke(it: LzConfig?) {
        Logger2.infoSelf(execute, "getLzAppConfig=$it")
        // A null config leaves the interval and the stored values unchanged.
        it?.apply {
            // The period is multiplied by 1000, so 30 gives 30000. Calling toLong first keeps the
            // product from overflowing Int.
            model.listenTimeInterval = this.listenTimeReportPeriod.toLong() * 1000
            Logger2.infoSelf(execute, "getLzAppConfig,mlistenTimeReportPeriod=${model.listenTimeInterval}")
            val mmkv = mmkv()
            mmkv.putString("MMKVKEY_LIVE_ROLLING_MSG", this.defaultRollingMsg)//设置默认滚屏字符
            mmkv.putString("MMKVKEY_AGORA_APP_ID", this.agoraAppId)//设置agora的appId
        }
    }
}
