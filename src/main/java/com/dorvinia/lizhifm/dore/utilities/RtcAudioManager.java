/*
 * Chooses the audio output for a call. start saves the current audio mode and listens for
 * headset-plug and Bluetooth SCO broadcasts, each of which reruns the device choice, and stop
 * restores the saved mode. The choice goes to the AudioManagerEvents listener only when it
 * changes, and only between start and stop.
 */
package com.dorvinia.lizhifm.dore.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dorvinia.lizhifm.rds.RdsParam;

import java.util.HashSet;
import java.util.Set;

/**
 * Drives the Android audio manager for a call: mode, speakerphone and the headset in use. It
 * tells the engine when the selected audio device changes.
 */
public class RtcAudioManager {
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    /**
     * Mode saved by start and put back by stop; MODE_INVALID means start has not saved one.
     */
    private int savedMode = AudioManager.MODE_INVALID;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAudioDevice();
        }
    };

    private RtcAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RtcAudioManager create(Context context) {
        return new RtcAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        // A second start while running is ignored, so the first listener and saved mode stay.
        if (this.events != null) {
            return;
        }
        this.events = events;
        savedMode = audioManager.getMode();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(deviceReceiver, filter);
        // Runs once at start so the listener hears the current device without waiting for a
        // broadcast; selectedDevice is NONE here and a choice is never NONE, so this always
        // reports.
        updateAudioDevice();
    }

    public void stop() {
        if (events == null) {
            return;
        }
        context.unregisterReceiver(deviceReceiver);
        events = null;
        // Reset to NONE so the next start reports the device again even if it has not changed.
        selectedDevice = AudioDevice.NONE;
        if (savedMode != AudioManager.MODE_INVALID) {
            audioManager.setMode(savedMode);
        }
    }

    public void setMode(int mode) {
        audioManager.setMode(mode);
    }

    public boolean hasWiredHeadset() {
        return audioManager.isWiredHeadsetOn();
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        // Reruns the choice because switching the speakerphone moves the selection between
        // SPEAKER_PHONE and EARPIECE when no headset or Bluetooth is present.
        updateAudioDevice();
    }

    /**
     * Sends the current mode, the selected device name and the speakerphone as 1 or 0 in one
     * telemetry event.
     */
    public void reportStats() {
        RdsParam params = RdsParam.create("audioMode", audioManager.getMode());
        params.put("audioDevice", selectedDevice.name());
        params.put("speakerphone", audioManager.isSpeakerphoneOn() ? 1 : 0);
        EventReporter.report("EVENT_AUDIO_RTC_STATUS", params);
    }

    private void updateAudioDevice() {
        // Speaker and earpiece are always listed as available; a wired headset or Bluetooth is
        // added only when the audio manager reports it.
        Set<AudioDevice> available = new HashSet<>();
        available.add(AudioDevice.SPEAKER_PHONE);
        available.add(AudioDevice.EARPIECE);
        if (audioManager.isWiredHeadsetOn()) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
            available.add(AudioDevice.BLUETOOTH);
        }
        AudioDevice selected;
        // Priority is Bluetooth, then wired headset, then speaker if the speakerphone is on, else
        // earpiece; a wired headset with the speakerphone on still selects WIRED_HEADSET.
        if (available.contains(AudioDevice.BLUETOOTH)) {
            selected = AudioDevice.BLUETOOTH;
        } else if (available.contains(AudioDevice.WIRED_HEADSET)) {
            selected = AudioDevice.WIRED_HEADSET;
        } else if (audioManager.isSpeakerphoneOn()) {
            selected = AudioDevice.SPEAKER_PHONE;
        } else {
            selected = AudioDevice.EARPIECE;
        }
        // selectedDevice is updated only while a listener is set, so choices made before start or
        // after stop are not remembered.
        if (selected != selectedDevice && events != null) {
            selectedDevice = selected;
            events.onAudioDeviceChanged(selected, available);
        }
    }
}
