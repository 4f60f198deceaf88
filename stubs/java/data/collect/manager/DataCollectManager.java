// Stand-in for the car vendor's data-collection service client (data.collect.manager); it logs what it is sent.
package data.collect.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.chehejia.proto.HuEvent;

public class DataCollectManager {
    private final ServiceConnection connection;
    private volatile boolean connected;

    private DataCollectManager(ServiceConnection connection) {
        this.connection = connection;
    }

    public static DataCollectManager createManager(Context context, ServiceConnection connection) {
        return new DataCollectManager(connection);
    }

    public void connect() {
        connected = true;
        connection.onServiceConnected(new ComponentName("data.collect.manager", "DataCollectService"), null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void customEvent(String key, String json, int displayId) {
        Log.i("DataCollectManager", "customEvent " + key + " on display " + displayId + ": " + json);
    }

    public void pushData(HuEvent event) throws RemoteException {
        Log.i("DataCollectManager", "pushData " + event);
    }
}
