/*
 * Fetches the general config and caches its four legal texts in MMKV, under the keys
 * PrivacyContentDialogFragment reads. It then reports through resultLiveData: true after a
 * successful response, false when the request fails.
 */
package com.zentezo.smartlife.lizhicar.ui.privacy

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.NormalConfig
import com.zentezo.smartlife.lizhicar.ext.errorSelf
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class PrivacyVM : BaseViewModel<LizhiRepository>() {

    private val configType = "2"

    val resultLiveData = MutableLiveData<Boolean>()

    fun queryNormalConfig() {
        // The request block calls getNormalConf with configType, and the onSuccess block parses
        // the returned string as a NormalConfig.
        quickLaunch<String> {
            onSuccess {
                try {
                    val normalConfig = Gson().fromJson(it, NormalConfig::class.java)
                    putMmkvValue("privacy_content", normalConfig.privacy)
                    putMmkvValue("service_content", normalConfig.service)
                    putMmkvValue("feed_content", normalConfig.feedback)
                    putMmkvValue("rule_content", normalConfig.rule)

                    infoSelf("getNormalConf success")
                } catch (e: Exception) {
                    errorSelf("getNormalConf,data=$it,${e.message}")
                }
                resultLiveData.value = true
            }

            onFail {
                errorSelf("getNormalConf:$it")
                resultLiveData.value = false
            }

            request {
                mRepository.getNormalConf(configType)
            }
        }
    }
}
