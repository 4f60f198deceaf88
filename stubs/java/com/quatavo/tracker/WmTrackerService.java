// Stand-in for the head unit's tracking service (another program: package com.quatavo.tracker, action
// com.quatavo.tracker.WmTrackerService), which app/track/TrackerConnection binds on GAC channels: the binder that
// the host hands out for that bind. It logs the events it is sent.
package com.quatavo.tracker;

import android.os.IBinder;
import android.util.Log;

import com.quatavo.trackservice.EventModel;
import com.quatavo.trackservice.TrackerReceiver;

public class WmTrackerService extends TrackerReceiver.Stub {
    public static final String ACTION = "com.quatavo.tracker.WmTrackerService";
    public static final String PACKAGE = "com.quatavo.tracker";

    public WmTrackerService() {
        attachInterface(this, "com.quatavo.trackservice.TrackerReceiver");
    }

    @Override
    public void clientSendMessage(EventModel eventMessage) {
        Log.d("WmTrackerService", "event " + eventMessage);
    }

    @Override
    public void flush() {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
