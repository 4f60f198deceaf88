package com.zentezo.smartlife.lizhicar.dokit

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.startup.MediaVoiceControl
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
import com.zentezo.smartlife.lzbk.car.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DokitVoiceControlDialogTest {
    private fun open(dialog: DialogFragment): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        dialog.showNow(activity.supportFragmentManager, "dokit")
        return dialog.requireView()
    }

    private fun lastBroadcast() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()

    @Test
    fun aButtonBroadcastsItsVoiceCommand() {
        open(DokitVoiceControlDialog()).findViewById<View>(R.id.btnPlay)!!.performClick()
        val intent = lastBroadcast()
        assertEquals("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver", intent.action)
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, intent.getIntExtra("LIZHI_KEY_CODE", 0))
    }

    @Test
    fun fastForwardSendsTheTypedSeconds() {
        val view = open(DokitVoiceControlDialog())
        view.findViewById<EditText>(R.id.etSecondsValue)!!.setText("15")
        view.findViewById<View>(R.id.btnFastForward)!!.performClick()
        assertEquals(15, lastBroadcast().getIntExtra("LIZHI_VALUE", 0))
    }

    @Test
    fun theHarmonyDialogHandsItsCommandToTheVoiceControl() {
        val view = open(DokitHarmonyVoiceControlDialog())
        view.findViewById<EditText>(R.id.etSeekTo)!!.setText("42")
        view.findViewById<View>(R.id.btnSeekTo)!!.performClick()
        assertEquals(VoiceCommand(COMMAND.SEEK_TO, 42), MediaVoiceControl.getInstance().voiceCommands.value)
    }
}
