/*
 * Runs on the collector's executor to create the data collect manager with a connection callback
 * and start connecting. That callback later flushes the events queued in the meantime.
 */
package com.prilania.opensdk.datacollect;

import data.collect.manager.DataCollectManager;

class DataCollectConnectTask implements Runnable {

  final DataCollector collector;

  DataCollectConnectTask(DataCollector collector) {
    this.collector = collector;
  }

  @Override
  public void run() {
    collector.dataCollectManager = DataCollectManager
        .createManager(collector.context,
            new DataCollectServiceConnection(DataCollectConnectTask.this));
    collector.dataCollectManager.connect();
  }
}
