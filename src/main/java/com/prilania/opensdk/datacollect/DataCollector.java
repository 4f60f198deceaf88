/*
 * Collects analytics events from callers and delivers them to the collect service through one
 * worker thread. init creates the executor and posts the connect task. Until the service reports
 * connected, events wait in two pending lists, and flushPending turns those into send tasks when
 * the connection callback fires. Each send task checks the connection again on the worker thread.
 * Sends made before init are only queued, because dataCollectManager is still null.
 */
package com.prilania.opensdk.datacollect;

import android.content.Context;
import android.util.Pair;

import com.chehejia.proto.HuEvent;
import com.prilania.opensdk.LiAutoOpenSDK;
import com.prilania.opensdk.protocol.datacollect.LiDataCollectManager;
import com.prilania.opensdk.utils.LogUtils;

import data.collect.manager.DataCollectManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataCollector implements LiDataCollectManager {

  /**
   * Static, so all instances share it, and each init call replaces it.
   */
  private static ThreadPoolExecutor executor;
  /**
   * Copy-on-write lists let the flush loops iterate over a snapshot while other threads append.
   */
  private final List<Pair<String, String>> pendingEvents = new CopyOnWriteArrayList<>();
  private final List<HuEvent> pendingHuEvents = new CopyOnWriteArrayList<>();
  /**
   * Package-visible so the tasks can use it. DataCollectConnectTask assigns it on the worker
   * thread.
   */
  DataCollectManager dataCollectManager;
  Context context;
  int appDisplayId;

  // Sends the events queued while the service was not yet connected.
  static void flushPending(DataCollector collector) {
    // Does nothing while disconnected. Otherwise it posts all custom events first, then all
    // HuEvents, each in insertion order, and clears each list after its loop.
    if (collector.isConnected()) {
      for (Pair<String, String> pair : collector.pendingEvents) {
        final String eventKey = pair.first;
        final String json = pair.second;
        collector.post(new DataCollectEventTask(collector, eventKey, json));
      }

      collector.pendingEvents.clear();

      for (HuEvent event : collector.pendingHuEvents) {
        collector.post(new DataCollectHuEventTask(collector, event));
      }

      collector.pendingHuEvents.clear();
    }
  }

  @Override
  public void sendEvent(String eventKey, Map<String, Object> map) {
    String json = new JSONObject(map).toString();
    if (isConnected()) {
      post(new DataCollectEventTask(this, eventKey, json));
    } else {
      // Null keys are rejected only on the queuing path. A connected send passes them through
      // unchanged.
      if (eventKey == null) {
        LogUtils.e("LiDataCollectManager", "sendEvent eventKey is null");
        return;
      }
      pendingEvents.add(new Pair<>(eventKey, json));
    }
  }

  @Override
  public void sendEvent(String eventKey, String json) {
    if (isConnected()) {
      post(new DataCollectEventTask(this, eventKey, json));
    } else {
      if (eventKey == null) {
        LogUtils.e("LiDataCollectManager", "sendEvent eventKey is null");
        return;
      }
      pendingEvents.add(new Pair<>(eventKey, json));
    }
  }

  /**
   * Returns false and logs an error while dataCollectManager is null, which is the case until the
   * connect task has run.
   */
  final boolean isConnected() {
    if (dataCollectManager == null) {
      LogUtils.e("LiDataCollectManager", "mDataCollectManager is null");
      return false;
    }

    return dataCollectManager.isConnected();
  }

  @Override
  public void sendHuEvent(String serviceName, String eventId, Map<String, Object> map) {
    String json = new JSONObject(map).toString();
    HuEvent event = new HuEvent();
    // The timestamp is taken when the event is built, so queued events keep their original send
    // time.
    event.setTimeStamp(System.currentTimeMillis());
    event.setEventId(eventId);
    event.setServiceName(serviceName);
    event.setEntity(json);

    if (isConnected()) {
      post(new DataCollectHuEventTask(this, event));
    } else {
      pendingHuEvents.add(event);
    }
  }

  @Override
  public void sendHuEvent(String serviceName, String eventId, String json) {
    HuEvent event = new HuEvent();
    event.setTimeStamp(System.currentTimeMillis());
    event.setEventId(eventId);
    event.setServiceName(serviceName);
    event.setEntity(json);

    if (isConnected()) {
      post(new DataCollectHuEventTask(this, event));
    } else {
      pendingHuEvents.add(event);
    }
  }

  private static Thread newThread(Runnable r) {
    return new Thread(r, "data-collect");
  }

  public void init(Context context) {
    this.context = context;
    this.appDisplayId = LiAutoOpenSDK.getInstance().getSdkOptions().mAppDisplayId;
    // One core thread, one maximum thread and an unbounded queue make tasks run one at a time in
    // posting order. The connect task therefore runs before any send task posted after it.
    executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
        r -> newThread(r));
    post(new DataCollectConnectTask(this));
  }

  private void post(Runnable runnable) {
    final ThreadPoolExecutor pool = executor;
    // A null executor means init has not run yet, and the runnable is silently dropped.
    if (pool != null) {
      pool.execute(runnable);
    }
  }
}
