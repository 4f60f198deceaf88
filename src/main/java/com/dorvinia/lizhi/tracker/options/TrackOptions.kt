/*
 * Holds the product, app and build identifiers that SensorsTracker.init attaches to every event.
 */
package com.dorvinia.lizhi.tracker.options

data class TrackOptions(
    val productId: String,
    val appName: String,
    val appKey: String,
    val buildType: Int,
)
