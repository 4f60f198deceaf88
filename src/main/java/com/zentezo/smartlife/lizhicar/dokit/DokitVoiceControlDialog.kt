/*
 * Debug dialog that sends VoiceController commands for playback, subscription, collection and live
 * rooms, one button each. onCreateView inflates the binding and onViewCreated then wires every
 * listener, so the binding must exist before any button is set up. Fast-forward and rewind both
 * read the shared seconds field, and speed reads its own field. Tapping the dialog's root view
 * dismisses it.
 */
package com.zentezo.smartlife.lizhicar.dokit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.binding.DialogDokitVoiceControlBinding
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.sdk.voice.VoiceController

class DokitVoiceControlDialog : BaseAnimDialogFragment() {
    /**
     * Channels that ChannelManager.isNoAnimChannel reports get NONE, and every other channel gets
     * START.
     */
    override fun animMode(): Int {
        if (ChannelManager.isNoAnimChannel()) {
            return NONE
        }
        return START
    }

    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: DialogDokitVoiceControlBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment attaches the returned root itself.
        viewBinding = DialogDokitVoiceControlBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A button's own listener consumes its click, so only taps outside the buttons reach this
        // dismiss listener.
        view!!.setOnClickListener { dismissOnClick(it) }
        viewBinding.btnPlay.setClickListener { VoiceController.play(context!!) }
        viewBinding.btnPause.setClickListener { VoiceController.pause(context!!) }
        viewBinding.btnPlayPause.setClickListener { VoiceController.playPause(context!!) }
        viewBinding.btnPrevious.setClickListener { VoiceController.previous(context!!) }
        viewBinding.btnNext.setClickListener { VoiceController.next(context!!) }
        viewBinding.btnReplay.setClickListener { VoiceController.rePlay(context!!) }
        viewBinding.btnFastForward.setClickListener {
            // toInt turns "10" into 10, and blank or non-integer text throws
            // NumberFormatException. Rewind parses the same field the same way.
            val sec = viewBinding.etSecondsValue.text.toString().toInt()
            VoiceController.fastForward(context!!, sec)
        }
        viewBinding.btnSpeed.setClickListener {
            // toFloat turns "1.5" into 1.5f, and non-numeric text throws NumberFormatException.
            val speed = viewBinding.etSpeedValue.text.toString().toFloat()
            VoiceController.setSpeed(context!!, speed)
        }
        viewBinding.btnRewind.setClickListener {
            val sec = viewBinding.etSecondsValue.text.toString().toInt()
            VoiceController.rewind(context!!, sec)
        }
        viewBinding.btnSubscribe.setClickListener { VoiceController.subscribeProgram(context!!) }
        viewBinding.btnUnsubscribe.setClickListener { VoiceController.unSubscribeAnchor(context!!) }
        viewBinding.btnCollect.setClickListener { VoiceController.collectProgram(context!!) }
        viewBinding.btnCancelCollect.setClickListener { VoiceController.cancelCollectProgram(context!!) }
        viewBinding.btnPlaySubscribeList.setClickListener { VoiceController.playSubscribeList(context!!) }
        viewBinding.btnPlayCollectList.setClickListener { VoiceController.playCollectList(context!!) }
        viewBinding.btnEnterLive.setClickListener { VoiceController.enterLive(context!!) }
        viewBinding.btnLeaveLive.setClickListener { VoiceController.leaveLive(context!!) }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }
}
