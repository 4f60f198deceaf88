/*
 * Tracks whether the app is in the foreground or background and starts network watching when the
 * process comes up. When the nested content provider's onCreate runs, it registers activity
 * lifecycle callbacks on the Application and then calls NetStateWatcher. The callbacks count
 * started activities. When the count goes from 0 to 1, the foreground listeners run; when it drops
 * back to 0, the background listeners run. Listeners can only be added, through the two static
 * methods, and are never removed.
 */
package com.zentezo.component.basetool.common

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

internal object AppStateWatcher {

    // Counts started activities to detect foreground/background transitions
    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            // The check comes before the increment, so only the 0→1 step fires. Going from
            // activity A to B starts B (1→2) before A stops (2→1), so no event fires inside the
            // app.
            if (startedActivityCount == 0) {
                foregroundListeners.forEach { it.invoke() }
            }
            startedActivityCount++
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
            // Decrementing first means the stop of the last visible activity brings the count to
            // exactly 0 and fires the background listeners once.
            startedActivityCount--
            if (startedActivityCount == 0) {
                backgroundListeners.forEach { it.invoke() }
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        /**
         * The count lives in each callbacks instance, and every call to registerActivityCallbacks
         * creates a new instance with its own count starting at 0.
         */
        private var startedActivityCount = 0

    }

    /**
     * Each forEach walks a snapshot of the copy-on-write list, so a listener added during a
     * dispatch does not disturb the loop that is running.
     */
    private val foregroundListeners by lazy { CopyOnWriteArrayList<() -> Unit>() }

    private val backgroundListeners by lazy { CopyOnWriteArrayList<() -> Unit>() }

    @JvmStatic
    fun addForegroundListener(onForeground: () -> Unit) {
        foregroundListeners.add(onForeground)
    }

    @JvmStatic
    fun addBackgroundListener(onBackground: () -> Unit) {
        backgroundListeners.add(onBackground)
    }

    private fun registerActivityCallbacks(context: Context) {
        // Lifecycle callbacks can only be registered on the Application, so any context is first
        // turned into its application context.
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

    /**
     * Every data operation is a no-op that returns 0 or null, so the provider is used only for its
     * onCreate hook.
     */
    class ComponentContextProvider : ContentProvider() {
        override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<out String>?
        ): Int {
            return 0
        }

        override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
        ): Cursor? {
            return null
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            return null
        }

        override fun onCreate(): Boolean {
            // If the context is null, registration is skipped, and true is still returned.
            context?.let {
                registerActivityCallbacks(it)

                //注册网络监听
                NetStateWatcher.registerNetWatcherInternal(it)
            }
            return true
        }

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
            return 0
        }

        override fun getType(uri: Uri): String? {
            return "COMPONENT"
        }
    }
}
