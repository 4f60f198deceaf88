package com.zentezo.smartlife.lizhicar.dokit

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.retrofit.RetrofitConfig
import com.zentezo.smartlife.server.RadioServer
import com.zentezo.smartlife.lizhicar.player.LocalPlayer
import com.zentezo.smartlife.lizhicar.startup.MediaVoiceControl
import com.zentezo.smartlife.lizhicar.ui.main2.MainActivity2
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DokitVoiceControlDialogTest {
    private val url = "http://media.test/audio/voice4.mp3"

    companion object {
        val server: String by lazy { RadioServer.start(0).url }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** The debug dialog over the app's main screen, which hears the voice-control broadcast while it is open. */
    private fun open(dialog: DialogFragment): View {
        // the app's server is the replacement of stubs/server, as a user points it there by the env switch
        putMmkvValue("app_net_env", true)
        putMmkvValue("app_net_host", server)
        BaseRetrofit.initRetrofitConfig(RetrofitConfig())
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        idle()
        // a first start asks for the privacy agreement before the main screen comes
        (activity.supportFragmentManager.findFragmentByTag("PrivacyFragment") as DialogFragment?)
            ?.requireView()?.findViewById<View>(R.id.btnAgree)?.performClick()
        idle()
        dialog.showNow(activity.supportFragmentManager, "dokit")
        return dialog.requireView()
    }

    private fun play() {
        putMmkvValue("PLAYER_NAME", "MediaPlayer")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 100))
        LocalPlayer.play(url)
        idle()
        assertTrue(LocalPlayer.isPlaying())
    }

    @Test
    fun aButtonSendsItsVoiceCommandAndThePlayerFollows() {
        val view = open(DokitVoiceControlDialog())
        play()
        view.findViewById<View>(R.id.btnPause)!!.performClick()
        idle()
        assertFalse(LocalPlayer.isPlaying())
        view.findViewById<View>(R.id.btnPlay)!!.performClick()
        idle()
        assertTrue(LocalPlayer.isPlaying())

        LocalPlayer.stop()

        // fast forward carries the typed seconds
        view.findViewById<EditText>(R.id.etSecondsValue)!!.setText("15")
        view.findViewById<View>(R.id.btnFastForward)!!.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, intent.getIntExtra("LIZHI_KEY_CODE", 0))
        assertEquals(15, intent.getIntExtra("LIZHI_VALUE", 0))
    }

    @Test
    fun theHarmonyDialogHandsItsCommandToTheVoiceControl() {
        val view = open(DokitHarmonyVoiceControlDialog())
        view.findViewById<EditText>(R.id.etSeekTo)!!.setText("42")
        view.findViewById<View>(R.id.btnSeekTo)!!.performClick()
        assertEquals(VoiceCommand(COMMAND.SEEK_TO, 42), MediaVoiceControl.getInstance().voiceCommands.value)
    }
}
