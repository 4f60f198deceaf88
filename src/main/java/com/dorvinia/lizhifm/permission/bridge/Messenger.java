/*
 * BroadcastReceiver used to signal within the app: broadcast() sends an intent limited to this
 * package, and a registered Messenger forwards each matching broadcast to its Callback. register()
 * and unregister() are guarded by a flag, so repeated calls do nothing extra.
 */
package com.dorvinia.lizhifm.permission.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

class Messenger extends BroadcastReceiver {

    private final Context context;
    private final Callback callback;
    private boolean registered = false;

    public Messenger(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static void broadcast(Context context) {
        Intent intent = new Intent("com.example.permission.bridge");
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("com.example.permission.bridge");
            // From API 33 an export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
            // from delivering this action to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, intentFilter);
            }
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onCallback();
    }

    public interface Callback {
        void onCallback();
    }

}
