/*
 * Runs the voice-control dialog test for the `hw_harmony` channel. The class-level hooks set the
 * channel property before any test starts the app and clear it afterwards, so the rest of the run
 * sees the default channel. `openOverMainScreen` and `press` come from the shared helpers next to
 * the plain dialog's test.
 */
package com.zentezo.smartlife.lizhicar.dokit

import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lzbk.car.R
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A HarmonyOS car build, where the playing page's debug button opens this dialog. The voice control
 * is chosen once, at start, so this runs in a sandbox of its own (the instrumented package only
 * sets it apart).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zentezo.smartlife.lizhicar.dokit"])
class DokitHarmonyVoiceControlDialogTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun harmonyChannel() {
            // This is read when the app's start chooses the voice control, so it must be set
            // before the first test builds the main screen.
            System.setProperty("walle.channel", "hw_harmony")
        }

        @AfterClass
        @JvmStatic
        fun plainChannel() {
            System.clearProperty("walle.channel")
        }
    }

    @Test
    fun aButtonHandsItsCommandToTheVoiceControlAndThePlayerFollows() {
        val view = openOverMainScreen(DokitHarmonyVoiceControlDialog())
        view.press(R.id.btnPlay)
        // After play the player is not paused; after pause it is.
        assertFalse(LocalPlayer.isPaused)
        view.press(R.id.btnPause)
        assertTrue(LocalPlayer.isPaused)
    }
}
