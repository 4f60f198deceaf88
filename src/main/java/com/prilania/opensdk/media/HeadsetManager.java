/*
 * Answers whether wired, USB or Bluetooth audio outputs are present by scanning AudioManager's
 * output devices, and pushes headset connect and disconnect events to registered HeadsetObservers.
 * A broadcast receiver for headset-plug and becoming-noisy intents is registered with the first
 * observer and unregistered when the last one is removed. While it is registered, the receiver's
 * handlers update the cached state that isHeadsetOn returns and notify every observer.
 */
package com.prilania.opensdk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.prilania.opensdk.protocol.media.HeadsetObserver;
import com.prilania.opensdk.utils.LogUtils;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeadsetManager {
    private final Context context;
    private final AudioManager audioManager;
    /**
     * 0-> noHeadset; 1-> hasHeadset; -1-> unknown
     */
    private int state = -1;
    /**
     * Copy-on-write so the receiver can notify observers while others register or unregister.
     */
    private final CopyOnWriteArrayList<HeadsetObserver> observers = new CopyOnWriteArrayList<>();

    HeadsetManager(Context context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
    }

    /**
     * The first call scans the output devices and caches the result in state. While observers are
     * registered, only broadcasts change it; with no observers, each call rescans. Wired headset,
     * wired headphones and USB headset all count.
     */
    public boolean isHeadsetOn() {
        // For instance, with one observer registered and state 1, a call returns true without
        // scanning, even if the device list has changed since the last broadcast.
        if (state == -1 || observers.isEmpty()) {
            boolean hasHeadset = false;
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (devices != null && devices.length > 0) {
                for (AudioDeviceInfo info : devices) {
                    if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                            || info.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        LogUtils.d("HeadsetManager", "isHeadsetOn info: " + info.getType());
                        hasHeadset = true;
                        break;
                    }
                }
            }
            state = hasHeadset ? 1 : 0;
        }
        return state == 1;
    }

    /**
     * Scans on every call and ignores the cached state; unlike isHeadsetOn it does not count a USB
     * headset.
     */
    public boolean isWiredHeadsetOn() {
        boolean hasHeadset = false;
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (devices != null && devices.length > 0) {
            for (AudioDeviceInfo info : devices) {
                if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    LogUtils.d("HeadsetManager", "isWiredHeadsetOn info: " + info.getType());
                    hasHeadset = true;
                    break;
                }
            }
        }
        return hasHeadset;
    }

    public boolean isBluetoothEarphoneOn() {
        // Always rescans; nothing here reads or writes the cached state.
        boolean hasHeadset = false;
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (devices != null && devices.length > 0) {
            for (AudioDeviceInfo info : devices) {
                // Bluetooth A2DP and SCO outputs count here.
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    LogUtils.d("HeadsetManager", "isBluetoothEarphoneOn info: " + info.getType());
                    hasHeadset = true;
                    break;
                }
            }
        }
        return hasHeadset;
    }

    public void registerObserver(HeadsetObserver observer) {
        Objects.requireNonNull(observer, "observer");
        if (observers.contains(observer)) {
            LogUtils.w("HeadsetManager", "observer already registered.");
            return;
        }
        observers.add(observer);
        // The receiver is registered only for the first observer; ACTION_HEADSET_PLUG is a sticky
        // broadcast, so registering may deliver the current plug state at once.
        if (observers.size() == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(headsetReceiver, filter);
        }
    }

    public void unregisterObserver(HeadsetObserver observer) {
        boolean removed = observers.remove(observer);
        // Checking removed keeps an unknown or repeated unregister from unregistering a receiver
        // that is not registered, which would throw.
        if (removed && observers.size() == 0) {
            context.unregisterReceiver(headsetReceiver);
        }
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            assert action != null;
            LogUtils.i("HeadsetManager", "headsetReceiver action: " + action);
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                onBecomingNoisy();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A missing "state" extra reads as 0, which onHeadsetPlug ignores.
                onHeadsetPlug(intent.getIntExtra("state", 0));
            }
        }
    };

    private void onHeadsetPlug(int headset) {
        // Only a plug-in (1) is handled, and only when the cached state is not already 1, so a
        // repeated plug broadcast does not notify twice; an unplug (0) is left to the
        // becoming-noisy broadcast.
        if (headset == 1 && state != 1) {
            state = 1;
            for (HeadsetObserver observer : observers) {
                observer.onHeadsetStateChanged(true);
            }
        }
    }

    private void onBecomingNoisy() {
        // Sets 0 and notifies false on every broadcast, even when the state is already 0, so
        // observers may see repeated disconnects.
        state = 0;
        LogUtils.i("HeadsetManager", "onBecomingNoisy() called " + observers);
        for (HeadsetObserver observer : observers) {
            observer.onHeadsetStateChanged(false);
        }
    }


}
