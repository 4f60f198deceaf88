/*
 * Watches Bluetooth headset audio-state broadcasts and reports them to a single listener as a
 * boolean. The caller builds the manager with its listener and calls registerBluetoothReceiver to
 * subscribe the receiver on the application context. Later, unregisterBluetoothReceiver removes
 * it. The receiver's registered flag lets the second call skip unregistering when registration
 * never happened, for example after the BLUETOOTH permission check returned early.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.Manifest;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.dorvinia.lizhifm.lzlogan.Logz;
import com.dorvinia.lizhifm.sdk.platformtools.AppContext;

public class BluetoothStateManager {

    /**
     * One receiver instance per manager, so register and unregister act on the same object that
     * the platform holds.
     */
    private BluetoothStateReceiver receiver = new BluetoothStateReceiver();
    private final IBluetoothStateListen listener;

    public interface IBluetoothStateListen {
        void onBluetoothHeadsetOn(boolean isOn);
    }

    public BluetoothStateManager(IBluetoothStateListen listener) {
       this.listener = listener;
    }


    public void registerBluetoothReceiver() {
        // Without the BLUETOOTH permission the method returns before registering, leaving the
        // registered flag false so a later unregister only logs.
        if (AppContext.getContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            Logz.createTree("BluetoothStateManager").i("no permission of bluetooth");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        AppContext.getContext().registerReceiver(receiver, filter);
        // Set only after registerReceiver returns, so the flag reflects a registration that
        // actually happened.
        receiver.setRegistered(true);
        Logz.createTree("BluetoothStateManager").i("registerBluetoothReceiver");
    }

    public void unregisterBluetoothReceiver() {
        Logz.createTree("BluetoothStateManager").i("unregisterBluetoothReceiver");
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver the context
        // does not hold, so the flag is checked first.
        if (!receiver.getRegistered()) {
            Logz.createTree("BluetoothStateManager").i("bluetoothBroadcastReceiver is not registered");
            return;
        }
        AppContext.getContext().unregisterReceiver(receiver);
        receiver.setRegistered(false);
    }

    /**
     * 监听蓝牙耳机的连接状态
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        private boolean registered = false;

        public boolean getRegistered() {
            return registered;
        }

        public void setRegistered(boolean registered) {
            this.registered = registered;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logz.createTree("BluetoothStateManager").i(action);
            if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                Logz.createTree("BluetoothStateManager").i("ACTION_AUDIO_STATE_CHANGED");
                // A missing extra is read as disconnected, which then reports false to the
                // listener.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    Logz.createTree("BluetoothStateManager").i("STATE_AUDIO_CONNECTED");
                    if (null != listener) {
                        listener.onBluetoothHeadsetOn(true);
                    }
                } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                    // The connecting state is only logged; the listener hears nothing until the
                    // state settles on connected or disconnected.
                    Logz.createTree("BluetoothStateManager").i("STATE_AUDIO_CONNECTING");
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    Logz.createTree("BluetoothStateManager").i("STATE_AUDIO_DISCONNECTED");
                    if (null != listener) {
                        listener.onBluetoothHeadsetOn(false);
                    }
                } else {
                    Logz.createTree("BluetoothStateManager").i("unknown event " + state);
                }
            }
        }
    }

}
