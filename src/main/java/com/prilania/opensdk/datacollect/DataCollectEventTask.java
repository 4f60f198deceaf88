/*
 * Sends one custom event, tagged with the collector's display id, on the executor thread.
 */
package com.prilania.opensdk.datacollect;

import com.prilania.opensdk.utils.LogUtils;

class DataCollectEventTask implements Runnable {
  final String eventKey;
  final String json;
  final DataCollector collector;

  DataCollectEventTask(DataCollector collector, String eventKey, String json) {
    this.collector = collector;
    this.eventKey = eventKey;
    this.json = json;
  }

  @Override
  public void run() {
    // The connection is checked again at run time because it may have changed since posting. A
    // disconnected task drops its event rather than queuing it again.
    if (!collector.isConnected()) {
      return;
    }

    LogUtils.d("LiDataCollectManager",
        "sendEvent eventKey:" + eventKey + ", json:" + json);

    collector.dataCollectManager.customEvent(eventKey, json, collector.appDisplayId);
  }
}
