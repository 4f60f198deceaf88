/*
 * Opens the debug voice-control dialog over the real main screen and checks that its buttons drive
 * the player. The shared helpers start the main screen and handle the privacy dialog, then wait
 * until the start-up program's status is 4 before showing the dialog. `press` clicks a button and
 * runs the main looper. The fast-forward check reads the broadcast itself to see the key code and
 * the typed seconds.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.network.AppServer
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lzbk.car.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * Each call moves the paused main looper 200 ms forward and runs what falls due.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

/** The debug dialog over the app's main screen, which hears the voice commands while it is open. */
internal fun openOverMainScreen(dialog: DialogFragment): View {
    AppServer.connect()
    AppServer.usePlatformPlayer() // a program lasts its length in the looper's time (the real-time player ends it at once)
    ShadowChoreographer.setPaused(true) // the clock moves as the test waits, not with each animation frame
    val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
    idle()
    // a first start asks for the privacy agreement before the main screen comes
    (activity.supportFragmentManager.findFragmentByTag("PrivacyFragment") as DialogFragment?)
        ?.requireView()?.findViewById<View>(R.id.btnAgree)?.performClick()
    idle()
    // the presses come while the start's own program plays: one that ends stops the player (paused) by itself
    val end = System.currentTimeMillis() + 20_000
    // Loops until the main view model's play status is 4 or 20 s of wall time pass. On timeout the
    // dialog is opened anyway.
    while (MainApplication.mainViewModel?.playStatusChangeResult?.value != 4 && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(10)
    }
    // `showNow` commits at once, so `requireView` works on the next line.
    dialog.showNow(activity.supportFragmentManager, "dokit")
    return dialog.requireView()
}

/** Presses a button of the dialog and lets the main thread run what it sends. */
internal fun View.press(id: Int) {
    // A missing id fails here with a null-pointer exception.
    findViewById<View>(id)!!.performClick()
    idle()
}

/**
 * The main screen and its view model live for the whole sandbox: this runs in one of its own (the
 * instrumented package only sets it apart), so that other tests start from a fresh app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.receiver"])
class DokitVoiceControlDialogTest {
    @Test
    fun aButtonSendsItsVoiceCommandAndThePlayerFollows() {
        val view = openOverMainScreen(DokitVoiceControlDialog())
        view.press(R.id.btnPlay)
        assertFalse(LocalPlayer.isPaused)
        view.press(R.id.btnPause)
        assertTrue(LocalPlayer.isPaused)

        // fast forward carries the typed seconds
        view.findViewById<EditText>(R.id.etSecondsValue)!!.setText("15")
        view.press(R.id.btnFastForward)
        // Play and pause sent broadcasts too, so the last one with this action is the
        // fast-forward.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "com.zentezo.smartlife.lzbk.car.VoiceControlReceiver" }
        assertEquals(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, intent.getIntExtra("LIZHI_KEY_CODE", 0))
        // The typed "15" arrives as 15; 0 would mean the extra was missing.
        assertEquals(15, intent.getIntExtra("LIZHI_VALUE", 0))
    }
}
