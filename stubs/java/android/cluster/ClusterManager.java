// Stand-in for the head unit's hidden instrument-cluster service android.cluster.ClusterManager (GAC cars).
package android.cluster;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ClusterManager {
    private static ClusterManager instance;

    /** What the cluster shows: the last value sent under each command code. */
    public final Map<Integer, Object> shown = new HashMap<>();

    public static synchronized ClusterManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClusterManager();
        }
        return instance;
    }

    public void sendCommand(int code, Bundle bundle) {
        shown.put(code, new Bundle(bundle));
    }

    public void sendCommand(int code, int value) {
        shown.put(code, value);
    }
}
