/*
 * Keeps one Observable per key in a process-wide singleton. with creates it on first use, and the
 * typed with only casts it. observe2 uses a counter of set values to skip whatever an Observable
 * already holds when an observer attaches.
 */
package com.zentezo.smartlife.lizhicar.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * An in-process event bus: one LiveData a key, made on first use. postValue may be called from any
 * thread; observers get the value on the main thread while their owner is active.
 */
class LiveEventBus private constructor() {

    companion object {
        private val bus = LiveEventBus()

        @JvmStatic
        fun get(): LiveEventBus = bus
    }

    private val channels = HashMap<String, Observable<Any>>()

    @Synchronized
    fun with(key: String): Observable<Any> {
        // @Synchronized makes getOrPut atomic, so two threads asking for a new key get the same
        // Observable.
        return channels.getOrPut(key) { Observable() }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): Observable<T> {
        // The cast is not checked at runtime. A key used under two types shares one Observable,
        // and a mismatch surfaces as ClassCastException where the value is used.
        return with(key) as Observable<T>
    }

    class Observable<T> : MutableLiveData<T>() {
        /** Counts the values set, so observe2 can tell a new value from the one held before. */
        private var version = 0

        override fun setValue(value: T) {
            // postValue delivers through setValue on the main thread, so posted values are counted
            // too.
            version++
            super.setValue(value)
        }

        /**
         * Observes only the values posted after this call: the value the key already holds is not
         * delivered again.
         */
        fun observe2(owner: LifecycleOwner, observer: Observer<T>) {
            // Example: the key holds a value and version is 3. observe delivers that value at
            // once, and since 3 > 3 is false it is dropped. The next setValue makes version 4, and
            // that value passes.
            val startVersion = version
            observe(owner) {
                if (version > startVersion) {
                    observer.onChanged(it)
                }
            }
        }
    }
}
