/*
 * Checks that LiveEventBus delivers a posted value only to observers of the same key. It also
 * checks how observe2 and observe differ on a value set before observing: observe replays it and
 * observe2 does not. Both tests use one owner that is always resumed, so observers are active as
 * soon as they are added.
 */
package com.zentezo.smartlife.lizhicar.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class LiveEventBusTest {

    /**
     * A lifecycle owner held at RESUMED for the whole test, so observers registered with it get
     * values at once. createUnsafe builds a registry that skips the main-thread check on state
     * changes.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun aPostedValueReachesTheObserverOfItsKey() {
        val got = mutableListOf<String>()
        LiveEventBus.get().with("EVENT_NETWORK_ERROR", String::class.java).observe2(owner) { got.add(it) }
        LiveEventBus.get().with("EVENT_KEY_PLAY_BACK", String::class.java).observe2(owner) { got.add("other:$it") }

        LiveEventBus.get().with("EVENT_NETWORK_ERROR").postValue("offline")
        // postValue hands the value to the main looper, so no observer sees it until the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("offline"), got)
    }

    @Test
    fun observe2SkipsTheValueHeldBeforeItObservesButObserveGetsIt() {
        LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).setValue(true)
        val late = mutableListOf<Boolean>()
        val sticky = mutableListOf<Boolean>()
        LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).observe2(owner) { late.add(it) }
        LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).observe(owner) { sticky.add(it) }

        // setValue delivers on the calling thread, so the assertions follow without idling the
        // looper.
        LiveEventBus.get().with("EVENT_LOGOUT", Boolean::class.java).setValue(false)

        assertEquals(listOf(false), late)
        assertEquals(listOf(true, false), sticky)
    }
}
