/*
 * Binds to a tracker service in another package and forwards events to it over AIDL, queuing
 * events that arrive before any binder exists. When the service connects, the queue is drained in
 * arrival order. A failed bind or a disconnect schedules a rebind after five seconds, while a
 * DeadObjectException requeues the event and rebinds at once. disconnect(false) clears the queue
 * and unbinds.
 */
package app.track;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quatavo.trackservice.EventModel;
import com.quatavo.trackservice.TrackerReceiver;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 托管的服务连接
 */
public class TrackerConnection {
    /**
     * Null until the first connection and never reset after a disconnect, so sendEvent keeps
     * calling the old binder and requeues only when it gets a DeadObjectException.
     */
    private TrackerReceiver receiver = null;
    /**
     * Set only when the service actually connects, not when bindService merely succeeds; it stops
     * bindService from binding twice.
     */
    private boolean connected = false;
    /**
     * A concurrent queue because sendEvent runs on Tracker2's worker threads, while draining runs
     * in onServiceConnected on the main thread.
     */
    private Queue<EventModel> pendingEvents = new ConcurrentLinkedQueue<>();
    private Context context;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("wmTracker", "wmTracker service connected");
            receiver = TrackerReceiver.Stub.asInterface(service);
            connected = true;
            // Drains in FIFO order. An event whose send throws RemoteException is dropped, and the
            // loop moves on. A null from poll, meaning the queue emptied meanwhile, ends the loop.
            while (pendingEvents.size() > 0) {
                EventModel event = pendingEvents.poll();
                if (event != null) {
                    try {
                        receiver.clientSendMessage(event);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("wmTracker", "wmTracker service disconnected");
            connected = false;
            // Schedules a rebind after five seconds and keeps any queued events.
            TrackerConnection.this.disconnect(true);
        }
    };

    protected TrackerConnection(Context context) {
        this.context = context;
    }

    protected void bindService() {
        // Skips when already connected, so a rebind only goes ahead after connected has been
        // cleared.
        if (connected || context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.quatavo.tracker.WmTrackerService");
        intent.setPackage("com.quatavo.tracker");
        // BIND_AUTO_CREATE starts the service if needed; a false result counts as a failed bind
        // and schedules a retry in five seconds.
        boolean bindSucc = this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bindSucc) {
            disconnect(true);
        }
    }

    protected void sendEvent(EventModel event) {
        try {
            // With a live receiver, a null event is ignored. With no receiver yet, the event is
            // queued for onServiceConnected.
            if (receiver != null && event != null) {
                receiver.clientSendMessage(event);
                Log.d("wmTracker", "wmTracker \u57cb\u70b9\u5185\u5bb9\u4e3a " + event.toString());
            } else if (receiver == null) {
                pendingEvents.add(event);
            }
        } catch (Exception e) {
            // Only a dead binder requeues the event and rebinds at once. Other failures, including
            // other RemoteExceptions, lose the event after printing.
            if (e instanceof DeadObjectException) {
                connected = false;
                pendingEvents.add(event);
                bindService();
            }
            e.printStackTrace();
        }
    }

    /**
     * reconnect true keeps queued events and rebinds after a five-second sleep on a new thread;
     * false clears them and unbinds at once.
     */
    protected void disconnect(boolean reconnect) {
        if (!reconnect) {
            pendingEvents.clear();
        }
        if (context != null && connection != null) {
            if (reconnect) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connected = false;
                        bindService();
                    }
                }.start();
            } else {
                context.unbindService(connection);
            }
        }
    }
}
