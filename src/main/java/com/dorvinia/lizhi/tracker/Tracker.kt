/*
 * Declares the analytics surface as pairs of overloads: most event calls come with and without a
 * JSONObject of properties, and login comes with and without extra properties. init is the only
 * member that takes a Context and configuration, namely the app's TrackOptions together with
 * SAConfigOptions.
 */
package com.dorvinia.lizhi.tracker

import android.content.Context
import android.view.View
import com.dorvinia.lizhi.tracker.options.TrackOptions
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import org.json.JSONObject

/**
 * The analytics calls the app makes; TrackerDelegate hands them to the tracker in use.
 */
interface Tracker {

  fun init(context: Context, options: TrackOptions, saConfig: SAConfigOptions)

  fun logout()

  fun login(uid: String)

  fun login(uid: String, properties: JSONObject)

  fun flush()

  /**
   * Takes a function that returns a JSONObject, so the properties come from calling it, unlike
   * registerProperties, which receives one fixed object.
   */
  fun registerDynamicProperties(dynamic: () -> JSONObject)

  fun registerProperties(properties: JSONObject)

  /**
   * view is typed Any, so any object can be passed here as the screen; the overload below
   * identifies the screen by a url string.
   */
  fun trackViewScreen(view: Any)

  fun trackViewScreen(url: String, properties: JSONObject)

  fun track(event: String)

  fun track(event: String, properties: JSONObject)

  fun trackClick(view: View)

  fun trackClick(view: View, properties: JSONObject)

  fun trackImmediate(event: String)

  fun trackImmediate(event: String, properties: JSONObject)

  fun trackInstall()

  fun trackInstall(properties: JSONObject)

  fun enableDataCollect(enable: Boolean)
}
