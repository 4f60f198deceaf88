/*
 * Main-thread Handler bound to a lifecycle. It registers itself when constructed, and on destroy
 * it drops all its pending callbacks and messages and unregisters, so queued work does not run
 * after the owner is destroyed.
 */
package com.zentezo.smartlife.lizhicar.common

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class LifecycleHandler(private val lifecycle: Lifecycle) : Handler(Looper.getMainLooper()),
    LifecycleObserver {

    constructor(owner: LifecycleOwner) : this(owner.lifecycle)

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        removeCallbacksAndMessages(null)
        lifecycle.removeObserver(this)
    }

}
