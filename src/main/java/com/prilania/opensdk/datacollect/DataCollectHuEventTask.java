/*
 * Pushes one prepared HuEvent to the collect service on the executor thread.
 */
package com.prilania.opensdk.datacollect;

import android.os.RemoteException;

import com.chehejia.proto.HuEvent;
import com.prilania.opensdk.utils.LogUtils;

class DataCollectHuEventTask implements Runnable {

  final HuEvent event;
  final DataCollector collector;

  DataCollectHuEventTask(DataCollector collector, HuEvent event) {
    this.collector = collector;
    this.event = event;
  }

  @Override
  public void run() {
    // The connection is checked again at run time. If the link is down, the event is dropped and
    // not added back to the pending list.
    if (!collector.isConnected()) {
      return;
    }

    try {
      LogUtils.d("LiDataCollectManager", "sendHuEvent:" + event);
      collector.dataCollectManager.pushData(event);
    } catch (RemoteException e1) {
      e1.printStackTrace();
    }
  }
}
