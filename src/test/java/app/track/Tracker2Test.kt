/*
 * Robolectric test that an event tracked before the bind completes still reaches the tracking
 * service. A fake Binder stands in for the service, Robolectric routes the bind for its intent to
 * that Binder, and the test pumps the main looper until the event has been decoded from a parcel.
 */
package app.track

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import com.quatavo.trackservice.EventApp
import com.quatavo.trackservice.EventModel
import com.quatavo.trackservice.EventSource
import com.quatavo.trackservice.EventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Tracker2Test {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun eventSentBeforeTheServiceConnectsReachesIt() {
        val received = LinkedBlockingQueue<EventModel>()
        // the car's tracking service: reads what the client's proxy writes
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The client's proxy must write this interface token first, or enforceInterface
                // throws.
                data.enforceInterface("com.quatavo.trackservice.TrackerReceiver")
                // Transaction 1 carries the non-null marker 1 before the EventModel, as AIDL
                // writes a parcelable argument.
                if (code == 1 && data.readInt() == 1) {
                    received.add(EventModel.CREATOR.createFromParcel(data))
                }
                reply?.writeNoException()
                return true
            }
        }
        val intent = Intent("com.quatavo.tracker.WmTrackerService").setPackage("com.quatavo.tracker")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName("com.quatavo.tracker", "WmTrackerService"), service)

        Tracker2.init(app)
        val click = EventModel().apply {
            app = EventApp.LiZhiFM
            event = EventType.Click
            source = EventSource.Screen
            page = "home"
            action = "play"
        }
        // An event with only app and event set is refused with false, while the complete click
        // event is accepted.
        assertFalse(Tracker2.track(EventModel().apply { app = EventApp.LiZhiFM; event = EventType.Click }))
        assertTrue(Tracker2.track(click))

        var got: EventModel? = null
        val end = System.currentTimeMillis() + 5000
        while (got == null && System.currentTimeMillis() < end) {
            // Idling the main looper delivers the service connection and any work posted on that
            // looper; each round then waits 20 ms, for at most 5 s.
            shadowOf(Looper.getMainLooper()).idle()
            got = received.poll(20, TimeUnit.MILLISECONDS)
        }
        assertEquals("play", got!!.action)
        assertEquals("home", got.page)
        assertEquals(EventType.Click, got.event)
    }
}
