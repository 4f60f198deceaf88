/*
 * Receives bind callbacks for the collect manager created in DataCollectConnectTask. A connection
 * flushes the collector's pending lists. A disconnection is only logged, so later sends queue in
 * the pending lists for as long as isConnected reports false.
 */
package com.prilania.opensdk.datacollect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prilania.opensdk.utils.LogUtils;

class DataCollectServiceConnection implements ServiceConnection {

  final DataCollectConnectTask connectTask;

  DataCollectServiceConnection(DataCollectConnectTask connectTask) {
    this.connectTask = connectTask;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    LogUtils.d("LiDataCollectManager", "onServiceConnected() in");
    DataCollector.flushPending(connectTask.collector);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    LogUtils.d("LiDataCollectManager", "onServiceDisconnected() in");
  }
}
