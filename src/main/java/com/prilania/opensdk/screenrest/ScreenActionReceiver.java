/*
 * Turns system UI screen and sub-screen on/off broadcasts into calls on the RestScreenManager that
 * created it. It first maps the action string to an index, then dispatches on that index.
 */
package com.prilania.opensdk.screenrest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilania.opensdk.utils.LogUtils;

class ScreenActionReceiver extends BroadcastReceiver {
    final RestScreenManager manager;

    ScreenActionReceiver(RestScreenManager manager) {
        this.manager = manager;
    }

    /**
     * Android runs this on the main thread of the registering context, since registerReceiver was
     * called without a handler.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i("RestScreenManager", "receive action = " + action);
        // Intents with no action are ignored.
        if (action != null) {
            byte actionIndex = -1;
            switch(action) {
            case "com.android.systemui.screen.on":
                actionIndex = 0;
                break;
            case "com.android.systemui.screen.off":
                actionIndex = 1;
                break;
            case "com.android.systemui.subscreen.off":
                actionIndex = 2;
                break;
            case "com.android.systemui.subscreen.on":
                actionIndex = 3;
                break;
            default:
                break;
            }

            // Unrecognised actions keep index -1, which matches no case, so they are logged and
            // otherwise dropped.
            switch(actionIndex) {
            case 0:
                RestScreenManager.onScreenOn(this.manager);
                break;
            case 1:
                RestScreenManager.onScreenOff(this.manager);
                break;
            case 2:
                RestScreenManager.onSubScreenOff(this.manager);
                break;
            case 3:
                RestScreenManager.onSubScreenOn(this.manager);
            }
        }

    }
}
