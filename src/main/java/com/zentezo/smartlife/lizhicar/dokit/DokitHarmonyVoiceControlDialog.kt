/*
 * Debug dialog that turns button taps into media playback commands: each listener writes a new
 * VoiceCommand into the voiceCommands holder of the MediaVoiceControl singleton, so whatever
 * observes that holder performs the action. The view binding is inflated in onCreateView and must
 * exist before onViewCreated wires the listeners and focuses the seek field. The width, cancel and
 * animation settings are handed to the base fragment through the overridden hooks.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.binding.DialogDokitVoiceControlHarmonyBinding
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.startup.MediaVoiceControl
import com.zentezo.smartlife.lizhicar.voice.COMMAND
import com.zentezo.smartlife.lizhicar.voice.VoiceCommand

class DokitHarmonyVoiceControlDialog:BaseAnimDialogFragment() {
    override fun animMode(): Int {
        return NONE
    }

    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogDokitVoiceControlHarmonyBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogDokitVoiceControlHarmonyBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so binding is already assigned here.
        initListener()
        // Puts the cursor in the seek field so a position can be typed at once.
        binding.etSeekTo.requestFocus()
    }

    private fun initListener() {
        binding.btnExit.setClickListener {
            dismiss()
        }
        binding.btnPlay.setClickListener {
            // Each tap builds a new VoiceCommand and assigns it, replacing whatever command the
            // holder had.
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.PLAY)
        }
        binding.btnPause.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.PAUSE)

        }
        binding.btnPrevious.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.PREVIOUS)

        }
        binding.btnNext.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.NEXT)

        }
        binding.btnPlayPause.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.PLAY_PAUSE)
        }
        binding.btnCollect.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.COLLECT)
        }
        binding.btnCancelCollect.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.CANCEL_COLLECT)
        }
        binding.btnSubscribe.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.SUBSCRIBE)

        }
        binding.btnUnsubscribe.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.UNSUBSCRIBE)

        }
        binding.btnOpenFull.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.OPEN_PLAYING_DIALOG)
        }
        binding.btnCloseFull.setClickListener {
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.CLOSE_PLAYING_DIALOG)
        }
        binding.btnSeekTo.setClickListener{
            // The field text is parsed as an Int, so "30" sends SEEK_TO with 30; empty or
            // non-numeric text makes toInt() throw NumberFormatException.
            MediaVoiceControl.getInstance().voiceCommands.value = VoiceCommand(COMMAND.SEEK_TO, binding.etSeekTo.text.toString().toInt())
        }
    }

    override fun attrWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * False marks the dialog as not cancelable, so btnExit is the close path this class provides.
     */
    override fun cancelable(): Boolean {
        return false
    }
}
