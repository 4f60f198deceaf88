// Stand-in for the head unit's tracking service (another program: package com.quatavo.tracker, action
// com.quatavo.tracker.WmTrackerService), which app/track/TrackerConnection binds on GAC channels: the binder that
// the host hands out for that bind. It keeps and logs the events it is sent.
package com.quatavo.tracker;

import android.os.IBinder;
import android.util.Log;

import com.quatavo.trackservice.EventModel;
import com.quatavo.trackservice.TrackerReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WmTrackerService extends TrackerReceiver.Stub {
    public static final String ACTION = "com.quatavo.tracker.WmTrackerService";
    public static final String PACKAGE = "com.quatavo.tracker";

    public final List<EventModel> received = new CopyOnWriteArrayList<>();

    public WmTrackerService() {
        attachInterface(this, "com.quatavo.trackservice.TrackerReceiver");
    }

    @Override
    public void clientSendMessage(EventModel eventMessage) {
        received.add(eventMessage);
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
