/*
 * Exercises the SDK's audio and car services under Robolectric. Audio focus follows active audio
 * sources set through AudioSourceManager. The car manager is driven by the ShadowCar and
 * ShadowCarPropertyManager shadows. The car-side managers are shared statics, so events raised
 * through them reach every observer the SDK registered.
 */
package com.prilania.opensdk

import android.media.AudioManager
import android.media.AudioSourceManager
import com.prilania.opensdk.protocol.car.CarConnectionObserver
import com.prilania.opensdk.protocol.car.CarEventObserver
import com.prilania.opensdk.protocol.car.LiCarManager
import com.prilania.opensdk.protocol.media.LiAudioManager
import com.prilania.opensdk.shadows.ShadowCar
import com.prilania.opensdk.shadows.ShadowCarPropertyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiAutoOpenSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * getInstance returns the shared SDK and init is run on it for each call, with this app and
     * the given tag and media type.
     */
    private fun sdk(): LiAutoOpenSDK = LiAutoOpenSDK.getInstance().also {
        it.init(app, app.packageName, LiSdkOptions().apply { mAppTag = "LZBK"; mMediaType = 1000 })
    }

    @Test
    fun audioFocusIsGrantedLostAndRegainedThenRefusedWhileTheVoiceAssistantSpeaks() {
        val audio = sdk().getService(LiAudioManager::class.java) as LiAudioManager
        val changes = mutableListOf<Int>()
        // Code 0 means the focus was granted. Each focus change is appended to changes.
        assertEquals(0, audio.requestAudioFocus(3, 0) { changes += it }.code)
        AudioSourceManager.setSourceActive(4, true) // a call comes in, then ends
        AudioSourceManager.setSourceActive(4, false)
        // Source 4 turning on and then off gives exactly one transient loss and then a regain, in
        // that order.
        assertEquals(listOf(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN), changes)

        // Focus is given up first, so the next request is judged anew while source 8 is active.
        audio.abandonAudioFocus(3, 0)
        AudioSourceManager.setSourceActive(8, true)
        try {
            val refused = audio.requestAudioFocus(3, 0) {}
            // The refusal carries code −3 and the toast_in_voice string as its reason.
            assertEquals(-3, refused.code)
            assertEquals(app.getString(R.string.toast_in_voice), refused.reason)
        } finally {
            // AudioSourceManager is called statically, so source 8 is turned off again even when
            // an assertion fails. Later tests then don't start with it active.
            AudioSourceManager.setSourceActive(8, false)
        }
    }

    @Test
    fun carEventsReachTheObserverRegisteredThroughTheRegistryUntilItUnregisters() {
        val car = sdk().getService(LiCarManager::class.java) as LiCarManager
        val connection = LinkedBlockingQueue<Boolean>()
        car.registerConnectionObserver(object : CarConnectionObserver {
            override fun onServiceConnected() { connection.add(true) }
            override fun onServiceDisconnected() { connection.add(false) }
        })
        // connect() posts the connected callback to the car's handler, so the test waits for it
        // rather than expecting it at once.
        assertEquals(true, connection.poll(5, TimeUnit.SECONDS))

        val events = mutableListOf<String>()
        val observer = object : CarEventObserver {
            override fun onPowerStateChanged(old: Int, new: Int) { events += "power $old->$new" }
            override fun onWorkModeStateChanged(old: Int, new: Int) { events += "mode $old->$new" }
            override fun onGearShitChanged(gear: Int) { events += "gear $gear" }
        }
        // One observer is registered for each of the types 0, 1 and 2, and each receives the
        // matching kind of event.
        for (type in 0..2) car.registerCarEventObserver(type, observer)
        ShadowCar.powerManager.setCurrentState(5)
        ShadowCar.modelManager.setModel(4)
        Shadow.extract<ShadowCarPropertyManager>(ShadowCar.propertyManager).setProperty(0x41400026, 4)
        // Power went from the manager's previous state 2 to 5. The gear reported is the property
        // value 4 set just before.
        assertEquals(listOf("power 2->5", "mode 0->3", "gear 4"), events)
        assertEquals(4, car.gearShift)

        car.unregisterCarEventObserver(observer)
        ShadowCar.powerManager.setCurrentState(2)
        // After unregistering, the power change adds nothing and the count stays 3.
        assertEquals(3, events.size)

        // the car service goes away and the SDK connects again
        ShadowCar.lastCar.disconnect()
        // The disconnect is reported first, then the SDK's reconnection, both through the same
        // observer.
        assertEquals(false, connection.poll(5, TimeUnit.SECONDS))
        assertEquals(true, connection.poll(5, TimeUnit.SECONDS))
    }
}
