/*
 * Fetches an operational event from the repository and routes it to either launchEvent or
 * joinEvent, after dropping events that the user rejected earlier. It also registers the user for
 * an event and reports the outcome through registerResult. Rejected events are kept as one JSON
 * map in MMKV under a fixed key, which saveRejectedEvent writes and loadRejectedEvents reads. A
 * lazily created countdown helper drives the countDown value and is cancelled when the view model
 * is cleared.
 */
package com.zentezo.smartlife.lizhicar.ui.operate

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterDone
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterResponse
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.ui.login.CountDownButtonHelper
import com.zentezo.smartlife.lizhicar.utils.SingleEventLiveData

class OperationalVM : BaseViewModel<LizhiRepository>() {
    /**
     * Set only when fetchOperationalEvent runs with checkJoin false.
     */
    val launchEvent = MutableLiveData<OperationEvent?>()
    val registerResult = SingleEventLiveData<RegisterResponse>()
    private var countDownHelper: CountDownButtonHelper? = null
    val countDown = MutableLiveData<Int>()
    val joinEvent = SingleEventLiveData<OperationEvent?>()
    /**
     * @param eventId 事件ID，可为空
     * @param fromLaunchApp 为true时忽略用户已拒绝的事件
     * @param checkJoin 为true时结果发到joinEvent，否则发到launchEvent
     */
    fun fetchOperationalEvent(
        eventId: String? = null,
        fromLaunchApp: Boolean = true,
        checkJoin: Boolean = false
    ) {
        // A null context compares as null rather than false, so the fetch still goes ahead when
        // there is no context.
        if (MainApplication.getContext()?.isNetworkConnected() == false) {
            Logger2.warnSelf(this, "network disabled! check it")
            return
        }
        Logger2.infoSelf(this, "start to get operational event")
        quickLaunch<OperationEvent?> {
            onSuccess {
                Logger2.infoSelf(this, "get operational event successfully, event = $it")
                // A null event posts nothing, not even to joinEvent when checkJoin is true, so
                // join observers only get null on failure.
                if (it == null) return@onSuccess
                //这里需要过滤该event的ID是否在已拒绝的队列里
                if (isEventIdRejected(it.id) && fromLaunchApp) {
                    Logger2.warnSelf(this, "this event $eventId has reject by user, ignore it")
                    return@onSuccess
                }
                if (checkJoin) {
                    this@OperationalVM.joinEvent.value = it
                } else {
                    //通知给UI接收事件
                    this@OperationalVM.launchEvent.value = it
                }
            }
            onFail {
                Logger2.errorSelf(this, "get operational event failed, e = $it")
                // Posting null lets a join check end on failure, while launchEvent keeps its last
                // value.
                if (checkJoin) this@OperationalVM.joinEvent.value = null
            }
            request {
                // A null eventId is sent as an empty string.
                mRepository.getOperationalEvent(eventId.orEmpty())
            }
        }
    }

    fun registerEvent(id: String) {
        quickLaunch<RegisterDone> {
            onSuccess {
                Logger2.infoSelf(this, "register event successfully, event id = $id")
                registerResult.value = RegisterResponse(true, it)
            }
            onFail {
                Logger2.errorSelf(this, "register event failed, e = $it")
                // The failure message is shown only when it has text, but the false response is
                // always posted.
                if (it.isNotEmpty()) {
                    showIfNotNull(it)
                }
                registerResult.value = RegisterResponse(false, null)
            }
            request {
                mRepository.registerEvent(id)
            }
        }
    }

    /**
     * Reads the whole map, adds or replaces the entry for event.id, and writes all of it back, so
     * saving the same id twice keeps one entry.
     */
    fun saveRejectedEvent(event: OperationEvent?) {
        if (event == null) return
        var map = loadRejectedEvents()
        if (map == null) map = mutableMapOf()
        map[event.id] = event
        val jsonStr = GsonUtils.toJson(map)
        putMmkvValue("MMKVKEY_REJECT_EVENT_MAP", jsonStr)
    }

    /**
     * 这个id被拒绝了，才会被记录，否则不会
     */
    private fun isEventIdRejected(eventId: String?): Boolean {
        if (eventId.isNullOrEmpty()) return false
        // Any read or parse failure gives null here, which counts as nothing rejected.
        val eventList = loadRejectedEvents() ?: return false
        return eventList.containsKey(eventId)
    }

    private fun loadRejectedEvents(): MutableMap<String, OperationEvent>? {
        return try {
            val jsonString = getMmkvValue("MMKVKEY_REJECT_EVENT_MAP", "")
            // The TypeToken gives Gson the full generic map type, so the values are built as
            // OperationEvent objects.
            GsonUtils.getGson().fromJson(jsonString, RejectEventMapType().type)
        } catch (e: JsonSyntaxException) {
            Logger2.errorSelf(this, "JsonSyntaxException $e")
            null
        } catch (e: Exception) {
            Logger2.errorSelf(this, "Exception $e")
            null
        }
    }

    fun startCountDown() {
        // 无需倒计时时直接返回
        if (ChannelManager.isCountDownDisabled()) return
        // The helper and its listener are created once and reused, and each later call only
        // restarts the timer.
        if (countDownHelper == null) {
            Logger2.infoSelf(this, "countdown timer is null, create it first")
            countDownHelper = CountDownButtonHelper(null, 10).apply {
                setOnCountDownListener(object : CountDownButtonHelper.OnCountDownListener {
                    override fun onCountDown(time: Int) {
                        // This skips writing 0 when the value is already 0. For example, a tick of
                        // 0 after a value of 3 sets it to 0 once, and onFinished then skips its
                        // own write.
                        if (countDown.value != 0 || time != 0) {
                            countDown.value = time
                        }
                    }

                    override fun onFinished() {
                        Logger2.infoSelf(this, "countdown timer onFinished")
                        if (countDown.value != 0) {
                            countDown.value = 0
                        }
                    }
                })
            }
        }
        countDownHelper?.start()
    }

    override fun onCleared() {
        // Cancelling and dropping the helper stops the listener from writing to countDown after
        // the view model is cleared.
        countDownHelper?.cancelTimer()
        countDownHelper = null
        super.onCleared()
    }

    internal class RejectEventMapType : TypeToken<MutableMap<String?, OperationEvent?>>()
}
