/*
 * Static entry point that sends track events to a remote service through one shared
 * TrackerConnection. init must be called first: it creates the connection with the application
 * context and starts binding. track validates the event on the caller's thread, then sends it on a
 * new thread, so the caller never waits on the IPC call. Its return value reports only whether
 * validation passed.
 */
package app.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatavo.trackservice.EventModel;

public class Tracker2 {
    /**
     * volatile so that the double-checked creation in init publishes a fully built connection to
     * the send threads started by track.
     */
    private static volatile TrackerConnection instance;

    private Tracker2() {
    }

    /**
     * Checks run in order and stop at the first failure, each logging a debug message: no init, a
     * null event, a null app, event or source, then an empty page or action (null counts as
     * empty).
     */
    private static boolean validate(EventModel event) {
        if (instance == null) {
            TrackLog.debug("wmTracker", "aidlConnectManager ==null \u8bf7\u5148\u8c03\u7528Tracker.init\u521d\u59cb\u5316");
            return false;
        }
        if (event == null) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570");
            return false;
        }
        if (event.getApp() == null) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570app_id \u5728EventApp\u679a\u4e3e\u4e2d\u53d6\u503c!");
            return false;
        }
        if (event.getEvent() == null) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570event \u5728EventType\u679a\u4e3e\u4e2d\u53d6\u503c!");
            return false;
        }
        if (event.getSource() == null) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570source \u5728EventSource\u679a\u4e3e\u4e2d\u53d6\u503c!");
            return false;
        }
        if (TextUtils.isEmpty(event.getPage())) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570page_name!");
            return false;
        }
        if (TextUtils.isEmpty(event.getAction())) {
            TrackLog.debug("wmTracker", "\u8bf7\u4f20\u5165\u53c2\u6570action!");
            return false;
        }
        return true;
    }

    public static void init(Context context) {
        if (context == null) {
            TrackLog.debug("wmTracker", "context\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if (instance == null) {
            synchronized (Tracker2.class) {
                if (instance == null) {
                    // Keeping the application context means the long-lived connection does not
                    // hold on to the context that was passed in.
                    Context applicationContext = context.getApplicationContext();
                    instance = new TrackerConnection(applicationContext);
                    instance.bindService();
                }
            }
        }
    }

    public static boolean track(final EventModel event) {
        TrackLog.debug("wmTracker", "track execute");
        if (validate(event)) {
            // A thread is started for each event, so events tracked close together may reach the
            // service in any order.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (instance != null) {
                            instance.sendEvent(event);
                        } else {
                            Log.e("wmTracker", "E_NT_SERVICE_DISCONNECTED_ERROR");
                        }
                    } catch (Exception e) {
                        Log.e("wmTracker", "E_NT_TRACK_FAILED_ERROR");
                        e.printStackTrace();
                    }
                }
            }.start();
            // true means only that the event passed validation; a failed send is logged on the
            // worker thread.
            return true;
        }
        return false;
    }
}
