/*
 * Sends analytics events through UmsAgent. setup stores the Application, registers lifecycle
 * callbacks, initialises the agent and finally enables reporting. After that, the reporter objects
 * call track with a key-value map, which is serialised to JSON. The callbacks share the stored
 * application and an activity counter, and ask UmsAgent to send cached data on the first start and
 * when the counter drops to zero.
 */
package com.zentezo.smartlife.lizhicar.reporter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.ums.UmsAgent
import com.zentezo.smartlife.lizhicar.Constants
import com.zentezo.smartlife.lizhicar.ext.Logger2
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

object AnalyticsTracker {
    private var application: Application? = null
    private var initialized = false
    private var firstStart = true
    /**
     * Counts resumes minus stops; for example, one activity resumed (1) and then stopped (0)
     * triggers the send in onActivityStopped.
     */
    private val activityCount = AtomicInteger(0)
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Inside the callbacks object, this refers to that object rather than
            // AnalyticsTracker, so these log lines are tagged with it.
            Logger2.debugSelf(this, "onActivityCreated=${activity.javaClass.simpleName}")
        }

        override fun onActivityStarted(activity: Activity) {
            Logger2.debugSelf(this, "onActivityStarted=${activity.javaClass.simpleName}")
            // Only the first start after registration sends cached data here; later sends depend
            // on the counter in onActivityStopped.
            if (firstStart) {
                firstStart = false
                UmsAgent.sendCachedData(application)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            Logger2.debugSelf(this, "onActivityResumed=${activity.javaClass.simpleName}")
            activityCount.incrementAndGet()
        }

        override fun onActivityPaused(activity: Activity) {
            Logger2.debugSelf(this, "onActivityPaused=${activity.javaClass.simpleName}")
        }

        override fun onActivityStopped(activity: Activity) {
            Logger2.debugSelf(this, "onActivityStopped=${activity.javaClass.simpleName}")
            val i = activityCount.decrementAndGet()
            if (i == 0) {
                UmsAgent.sendCachedData(application)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            Logger2.debugSelf(this, "onActivityDestroyed=${activity.javaClass.simpleName}")
        }
    }

    fun startReporting(context: Context) {
        // track reads this as its send flag; setup calls this method last, after the agent is
        // initialised.
        initialized = true
        UmsAgent.setReportPolicy(context, 1)
    }

    fun track(event: String, map: Map<String, Any?>?) {
        sendEvent(event, map, initialized)
    }

    fun sendEvent(event: String, map: Map<String, Any?>?, send: Boolean) {
        // Before setup, the application is null and the event is silently dropped, not queued.
        val application = this.application ?: return

        try {
            val paramStr = JSONObject().apply {
                // A null map gives an empty JSON object, and org.json's put removes the key for a
                // null value, so null entries are left out of paramStr.
                map?.entries?.forEach {
                    put(it.key, it.value)
                }
            }.toString()
            Logger2.infoSelf(this, "event=${event} params=${paramStr}")
            if (send) {
                UmsAgent.onEventInternal(application, event, paramStr, 1, 1)
            } else {
                UmsAgent.onEvent(application, event, paramStr)
            }
        } catch (e: Exception) {
            // Serialisation or agent exceptions are only logged, so a failing event does not reach
            // the caller.
            Logger2.errorSelf(this, e)
        }
    }

    fun setup(
        context: Application,
        marketKey: String,
        channelId: String,
        productId: String,
        userId: String,
        debugMode: Boolean
    ) {
        application = context
        // The application is stored first because the callbacks pass it to UmsAgent.
        context.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        val deviceId = Constants.deviceId
        UmsAgent.saveString(
            context,
            "https://stat.example",
            debugMode
        )
        UmsAgent.init(marketKey, channelId, deviceId, productId, if (debugMode) 1 else 0)
        UmsAgent.getPersistent(context, userId)
        UmsAgent.postClientData(context)
        UmsAgent.reportInstalledApps(context)
        // Runs last, so initialized is set only after init and the startup calls have been issued.
        startReporting(context)
        Logger2.infoSelf(this, "setup，marketKey=$marketKey,channelId=$channelId,productId=$productId,deviceId=$deviceId,buildType=${if (debugMode) 1 else 0}")
    }
}
