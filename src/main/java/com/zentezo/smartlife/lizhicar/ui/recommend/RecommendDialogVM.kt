/*
 * Supplies the recommendation dialog with its items, read from the recommendation cache for the
 * tag stored in MMKV, and with a countdown from 30 published through countDownData. The countdown
 * helper is created on the first resetCountDown, restarted by each later call and cancelled in
 * onCleared; in full-screen channels it is never created, so no countdown value is ever posted.
 */
package com.zentezo.smartlife.lizhicar.ui.recommend

import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandItem
import com.zentezo.smartlife.lizhicar.cache.RecommendCache
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.login.CountDownButtonHelper

/**
 * 首次进入vm
 */
class RecommendDialogVM : BaseViewModel<LizhiRepository>() {

    private var countDownHelper: CountDownButtonHelper? = null

    /**
     * 返回vocieId的位置，0，1，2，3，如果不在列表中，返回-1
     */
    fun indexOfVoiceId(voiceId: String?, data: MutableList<RecommandItem>): Int {
        if (data.isEmpty()) {
            return -1
        }
        // A linear scan returns the first match; a null voiceId matches only an item whose voice
        // id is null. E.g. ids a, b, c with c gives 2.
        for (i in 0..data.size-1) {
            Logger2.infoSelf(this,"位置$i voiceId是${data[i].voiceInfo.voiceId} ")
            if (data[i].voiceInfo.voiceId == voiceId) {
                return i
            }
        }
        return -1
    }

    /**
     * 首次进入的推荐内容数据
     */
    val recommendListData = MutableLiveData<List<RecommandItem>>()

    /**
     * 首次进入30秒倒计时数据
     */
    val countDownData = MutableLiveData<Int>()

    /**
     * 加载推荐列表
     */
    fun loadRecommendList() {
        // setValue is synchronous, so this must run on the main thread; observers that are already
        // active get the list at once.
        recommendListData.value =
            RecommendCache.getCurrentTagData(getMmkvValue("MMKVKEY_RECOMMEND_TAG_NAME", "推荐"))
    }

    /**
     * 重置倒计时并重新开始
     */
    fun resetCountDown() {
        if(ChannelManager.isFullScreenChannel()){
            return
        }
        if (countDownHelper == null) {
            Logger2.infoSelf(this, "countdown timer is null, create it first")
            countDownHelper= CountDownButtonHelper(null, 30)
            countDownHelper?.setOnCountDownListener(object : CountDownButtonHelper.OnCountDownListener {
                override fun onCountDown(time: Int) {
                    // Only a 0 tick arriving after 0 was already posted is dropped, and onFinished
                    // keeps the same guard, so 0 reaches observers once per run.
                    if (countDownData.value != 0 ||
                        time != 0
                    ) {
                        countDownData.value = time
                    }
                }

                override fun onFinished() {
                    Logger2.infoSelf(this, "countdown timer onFinished")
                    if (countDownData.value != 0) {
                        countDownData.value = 0
                    }
                }
            })
        }
        // Every call, including the first, stops any running count and starts again, which is how
        // each interaction postpones the auto-close.
        countDownHelper?.let {
            Logger2.infoSelf(it, "reset the countDownTime!!")
            it.stopTimer()
            it.start()
        }
    }

    override fun onCleared() {
        Logger2.infoSelf(this, "vm onCleared, recycle countDownTimer and other object")
        countDownHelper?.cancelTimer()
        countDownHelper = null
        super.onCleared()
    }

}
