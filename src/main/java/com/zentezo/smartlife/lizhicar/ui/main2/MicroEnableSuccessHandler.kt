/*
 * Parses the microphone config response into INormalConfig. When the result is a
 * ConfigVoiceEntrance, it saves the entrance flags and player name to MMKV, publishes them to
 * three view model LiveData fields, and requests the live list when the live entrance is on. Any
 * exception is logged and swallowed, and values already stored or published stay as they were.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.ConfigVoiceEntrance
import com.zentezo.smartlife.lizhicar.bean.v2.INormalConfig
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.mmkv
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import org.json.JSONObject

/**
 * 麦克风是否可用
 */
internal class MicroEnableSuccessHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<String>,
    private val model: MainViewModel2
) : (String?) -> Unit {
    override fun invoke(it: String?) {
        Logger2.infoSelf(execute, "getNormalConfig success$it")
        try {
            // JSONObject throws on a null or malformed string, and the catch below turns that into
            // a log line. put overwrites any type field in the response with 3.
            val jsonObject = JSONObject(it).apply {
                put("type", 3)
            }
            val normalConfig = GsonUtils.fromJsonString(jsonObject.toString(), INormalConfig::class.java)
            // Any other parsed subtype is ignored, and nothing is stored or published.
            if (normalConfig is ConfigVoiceEntrance) {
                Logger2.infoSelf(execute, "getNormalConfig after json$normalConfig")
                val voiceEntrance = normalConfig as ConfigVoiceEntrance
                val mmkvPreferences = mmkv()
                mmkvPreferences.putBoolean("MMKVKEY_SHOW_ENTRANCE", voiceEntrance.isOpenMicro)
                mmkvPreferences.putBoolean("MMKVKEY_SHOW_LIVE_ENTRANCE", voiceEntrance.isOpenMediaMicro)
                // A null or empty player name keeps the PLAYER_NAME value stored earlier.
                if (voiceEntrance.playerName.isNullOrEmpty().not()) {
                    mmkvPreferences.putString("PLAYER_NAME", voiceEntrance.playerName)
                }
                model.microEntranceLiveData.value = voiceEntrance.isOpenMicro
                model.mediaMicroLiveData.value = voiceEntrance.isOpenMediaMicro
                // A null isOpenLive is published as false.
                model.liveEntranceLiveData.value = voiceEntrance.isOpenLive ?: false
                // This is checked after the assignment, so only a true flag calls requestLiveList;
                // false and null do not.
                if (model.liveEntranceLiveData.value == true) {
                    model.requestLiveList(null)
                }
            }
        } catch (e: Exception) {
            Logger2.errorSelf(execute, "getNormalConfig failed$e")
        }
    }
}
