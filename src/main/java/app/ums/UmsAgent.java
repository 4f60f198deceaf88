/*
 * Analytics agent that sends events and client data from a dedicated background Looper thread.
 * Work can be posted only once init has run and the Agent HandlerThread has created its handler;
 * until then each public call wraps itself in a TaskQueue task. Whichever of init or
 * onLooperPrepared comes second calls initIfReady, which replays the queue. Replayed tasks call
 * the same methods again, and these now post to the handler. Event sending, cached-data upload and
 * client-data posting all run one after another on that single thread.
 */
package app.ums;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import app.ums.device.DeviceInfo;
import app.ums.http.HttpResult;
import app.ums.sender.EventSender;
import com.wbtech.ums.common.Persistent;
import com.dorvinia.lizhifm.cobub.Cobub;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UmsAgent {
    /**
     * Created on the Agent thread, so every Runnable posted here runs serially on it.
     */
    private static Handler handler;
    public static String tag = "UmsAgent";
    /**
     * Starts true and is cleared after the first JSON attempt with non-empty content; later
     * postClientData calls then skip the JSON branch for the rest of the process.
     */
    private static boolean sendJsonData = true;
    private static String channel = "";
    /**
     * volatile so calling threads see init's write; together with handler it decides between
     * posting and queuing.
     */
    private static volatile boolean initialized;
    private static TaskQueue taskQueue = new TaskQueue();

    static {
        // Started in the static initializer, so the thread exists as soon as the class loads.
        // handler stays null until the looper is prepared, and calls made in that window are
        // queued.
        new HandlerThread("Agent") {
            protected void onLooperPrepared() {
                handler = new Handler(getLooper());
                onHandlerReady();
            }
        }.start();
    }

    static void onHandlerReady() {
        initIfReady();
    }

    public static String getPersistent(Context context, String key) {
        return Persistent.f(context, key);
    }

    /**
     * Called both from init and from the Agent thread's startup; if both race, runTasks lets only
     * one of them drain.
     */
    private static void initIfReady() {
        if (initialized && handler != null) {
            Log.d(tag, "Init");
            taskQueue.runTasks();
        }
    }

    public static String getChannel() {
        return channel;
    }

    public static void init(String appKey, String appSecret, String deviceInfo, String manifestChannel, int logLevel) {
        com.wbtech.ums.common.b.a_3 = manifestChannel;
        // An empty key becomes null before it reaches Cobub.initCobub; a null key stays null.
        if (appKey != null && appKey.length() <= 0) {
            appKey = null;
        }
        Cobub.initCobub(appKey, deviceInfo, logLevel);
        // Must be set before initIfReady. Replayed tasks check it, and if it were still false they
        // would requeue themselves without end.
        initialized = true;
        initIfReady();
    }


    public static void onEvent(Context context, String appKey, String recode) {
        onEventWithPolicy(context, appKey, recode, 1);
    }

    public static void onEventWithPolicy(final Context context, final String appKey, final String recode, final int policy) {
        // Read now, on the caller's thread, and carried with the event, so a queued event keeps
        // this value.
        final int policyInAgentThread = Persistent.c(context);
        onEventInternal(context, appKey, recode, policy, policyInAgentThread);
    }

    public static void onEventInternal(final Context context, final String appKey, final String recode, final int policy, final int policyInAgentThread) {
        // Device info is gathered inside the Runnable, on the Agent thread, not on the caller's
        // thread.
        if (initialized && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventSender.send(handler, context, appKey, DeviceInfo.getInfo(context), recode, policy, policyInAgentThread);
                }
            });
        } else {
            taskQueue.addTask(new TaskQueue.EventTask(context, appKey, recode, policy, policyInAgentThread));
            initIfReady();
        }
    }

    public static void reportInstalledApps(final Context context) {
        // A new single-thread scheduler is created for each call and runs this Runnable once after
        // the given delay.
        Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                // Every exception is swallowed. If one happens before the timestamp is stored, a
                // later call tries the report again.
                try {
                    long last_time_report = Persistent.b(context);
                    long cur_time_report = System.currentTimeMillis();
                    // Whole days since the stored time: a difference of 2,700,000,000 ms gives 31
                    // days, which reaches the 30-day limit. Integer division rounds down, so 29.9
                    // days counts as 29.
                    long timeInterval = (cur_time_report - last_time_report) / (1000 * 60 * 60 * 24);
                    long report_packagelist_timeinterval = 30;// 30天
                    if (timeInterval >= report_packagelist_timeinterval) {
                        String pkgStr = Cobub.getPkgDataString(context);
                        UmsAgent.onEvent(context, "EVENT_USER_INSTALLED_APPLIST", pkgStr);
                        // 持久化当前上报时间
                        Persistent.h(context, cur_time_report);

                    }
                } catch (Exception e) {

                }
            }
        }, 5000, TimeUnit.MICROSECONDS);
    }

    public static void sendCachedData(final Context context) {
        // A null context returns without queuing anything.
        if (context == null)
            return;
        if (initialized && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The network is checked on the Agent thread; with no network, nothing is kept
                    // for later.
                    if (!DeviceInfo.isNetworkAvailable(context)) {
                        return;
                    }
                    // The upload waits until the Agent thread's queue is idle; returning false
                    // removes the idle handler after one run.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            com.wbtech.ums.common.a.g(context);
                            return false;
                        }
                    });
                }
            });
        } else {
            taskQueue.addTask(new TaskQueue.IdleTask(context));
            initIfReady();
        }
    }

    public static void postClientData(final Context context) {
        if (initialized && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String content = null;
                    // Persistent.d picks the branch. When it is true, client data is posted only
                    // if the network is up, and Persistent.g(context, false) is called even after
                    // a failed post. Otherwise the JSON branch is used.
                    if (Persistent.d(context)) {
                        if (!DeviceInfo.isNetworkAvailable(context)) {
                            return;
                        }
                        content = Cobub.getClientDataString(context);
                        if (TextUtils.isEmpty(content))
                            return;
                        final String url = Persistent.a(context) + "/v1/postclientdata";
                        final String post = content;
                        HttpResult result = com.wbtech.ums.common.b.a(url, post);
                        Log.d(tag, "postClientData isFlag = " + result.isSuccess());
                        // A failed post passes the same content and the Agent handler to
                        // com.wbtech.ums.common.a.e under the key "clientData".
                        if (!result.isSuccess()) {
                            com.wbtech.ums.common.a.e(handler, "clientData", content, context);
                        }
                        Persistent.g(context, false);
                    } else {
                        if (sendJsonData) {
                            content = Cobub.getJSONObject(context);
                            if (TextUtils.isEmpty(content))
                                return;
                            // Unlike the first branch, a missing network does not drop the
                            // content; it goes straight to a.e.
                            if (DeviceInfo.isNetworkAvailable(context)) {
                                final String url = Persistent.a(context) + "/v1/postclientdata";
                                final String post = content;
                                HttpResult result = com.wbtech.ums.common.b.a(url, post);
                                Log.d(tag, "postClientData json isFlag = " + result.isSuccess());
                                if (!result.isSuccess()) {
                                    com.wbtech.ums.common.a.e(handler, "clientData", content, context);
                                }
                            } else {
                                com.wbtech.ums.common.a.e(handler, "clientData", content, context);
                            }
                            // Cleared whether or not the post succeeded, so this method does not
                            // try the JSON again.
                            sendJsonData = false;
                        }
                    }
                }
            });
        } else {
            taskQueue.addTask(new TaskQueue.ClientDataTask(context));
            initIfReady();
        }
    }

    public static void saveString(Context context, String key, boolean isreset) {
        Persistent.e(context, key);
    }

    public static void setReportPolicy(Context context, int policy) {
        // Values other than 0 and 1 are ignored.
        if (policy == 0 || policy == 1) {
            Persistent.i(context, policy);
        }

    }
}
