/*
 * Exposes the Tracker interface as a process-wide singleton. Every method passes its arguments
 * unchanged to one SensorsTracker instance and returns that call's result. TrackerDelegate keeps
 * no state of its own, so callers depend only on Tracker while all behaviour comes from the
 * wrapped instance.
 */
package com.dorvinia.lizhi.tracker

import android.content.Context
import android.view.View
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.dorvinia.lizhi.tracker.options.TrackOptions
import com.dorvinia.lizhi.tracker.sensors.SensorsTracker
import org.json.JSONObject

object TrackerDelegate : Tracker {

  /**
   * Created once, when TrackerDelegate is first accessed, and shared by every caller; nothing here
   * can replace it.
   */
  private val delegate = SensorsTracker()

  override fun init(context: Context, options: TrackOptions, saConfig: SAConfigOptions) =
      delegate.init(context, options, saConfig)

  override fun logout() = delegate.logout()

  override fun login(uid: String) = delegate.login(uid)

  override fun flush() = delegate.flush()

  override fun registerDynamicProperties(dynamic: () -> JSONObject) =
      delegate.registerDynamicProperties(dynamic)

  override fun registerProperties(properties: JSONObject) = delegate.registerProperties(properties)

  override fun trackViewScreen(view: Any) = delegate.trackViewScreen(view)

  override fun track(event: String) = delegate.track(event)

  override fun trackClick(view: View) = delegate.trackClick(view)

  override fun trackImmediate(event: String) = delegate.trackImmediate(event)

  override fun trackInstall() = delegate.trackInstall()

  override fun enableDataCollect(enable: Boolean) = delegate.enableDataCollect(enable)

  /**
   * The overloads from here on also take a JSONObject of extra properties and forward it together
   * with the other arguments.
   */
  override fun login(uid: String, properties: JSONObject) = delegate.login(uid, properties)

  override fun trackViewScreen(url: String, properties: JSONObject) = delegate.trackViewScreen(
      url, properties)

  override fun track(event: String, properties: JSONObject) = delegate.track(event, properties)

  override fun trackClick(view: View, properties: JSONObject) = delegate.trackClick(view,
      properties)

  override fun trackImmediate(event: String, properties: JSONObject) = delegate.trackImmediate(
      event, properties)

  override fun trackInstall(properties: JSONObject) = delegate.trackInstall(properties)
}
