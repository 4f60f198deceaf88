/*
 * Tracks whether the main and secondary screens are resting, from system UI screen on/off
 * broadcasts, and asks system UI to wake a screen. A ScreenActionReceiver, registered on
 * construction, calls the static on* hooks. Those hooks flip the two flags and tell the
 * SettingChangeListener only when a flag actually changes. getScreenRestFlag reads the flags
 * inverted, and openRestScreen sends an open-screen broadcast carrying the screen id.
 */
package com.prilania.opensdk.screenrest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prilania.opensdk.utils.LogUtils;

public class RestScreenManager {
    private final BroadcastReceiver receiver;
    private final Context context;
    /**
     * Both flags start true (screen awake), so a screen-on broadcast arriving first reports
     * nothing, while the first screen-off does.
     */
    private boolean mainRestEnabled = true;
    private boolean secRestEnabled = true;
    private SettingChangeListener listener;

    /**
     * Reports value 1 only on a true-to-false change, so repeated sub-screen-off broadcasts report
     * once; the flag is updated even when no listener is set.
     */
    static void onSubScreenOff(RestScreenManager manager) {
        if (manager.secRestEnabled && manager.listener != null) {
            manager.listener.onValueChanged("sec_screen_rest_enable", 1);
        }

        manager.secRestEnabled = false;
    }

    static void onScreenOn(RestScreenManager manager) {
        if (!manager.mainRestEnabled && manager.listener != null) {
            manager.listener.onValueChanged("main_screen_rest_enable", 0);
        }

        manager.mainRestEnabled = true;
    }

    static void onScreenOff(RestScreenManager manager) {
        if (manager.mainRestEnabled && manager.listener != null) {
            manager.listener.onValueChanged("main_screen_rest_enable", 1);
        }

        manager.mainRestEnabled = false;
    }

    static void onSubScreenOn(RestScreenManager manager) {
        if (!manager.secRestEnabled && manager.listener != null) {
            manager.listener.onValueChanged("sec_screen_rest_enable", 0);
        }

        manager.secRestEnabled = true;
    }

    /**
     * The receiver is built before registering because registerScreenReceiver hands this.receiver
     * to the context. From then on, broadcasts may call the hooks before setListener runs, and
     * those changes only update the flags.
     */
    RestScreenManager(Context context) {
        this.receiver = new ScreenActionReceiver(this);
        this.context = context;
        this.registerScreenReceiver();
    }

    public void setListener(SettingChangeListener listener) {
        this.listener = listener;
    }

    public void registerScreenReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.android.systemui.screen.on");
        actionFilter.addAction("com.android.systemui.screen.off");
        actionFilter.addAction("com.android.systemui.subscreen.on");
        actionFilter.addAction("com.android.systemui.subscreen.off");
        this.context.registerReceiver(this.receiver, actionFilter);
    }

    // Only waking a screen (value 0) is supported; screen id 0 is the main screen, 1 the secondary
    public boolean openRestScreen(String key, int value) {
        // Any value other than 1 is treated as a wake request.
        if (value == 1) {
            LogUtils.w("RestScreenManager", "not support for set screen reset to 1.");
            return false;
        } else {
            if ("main_screen_rest_enable".equals(key)) {
                Context context = this.context;
                Intent openMainScreen = new Intent();
                openMainScreen.setAction("action.systemui.execute.openScreen");
                openMainScreen.putExtra("extra_screen_id", 0);
                context.sendBroadcast(openMainScreen);
            } else {
                // Unknown keys return false without sending anything.
                if (!"sec_screen_rest_enable".equals(key)) {
                    return false;
                }

                Context context = this.context;
                Intent openSubScreen = new Intent();
                openSubScreen.setAction("action.systemui.execute.openScreen");
                openSubScreen.putExtra("extra_screen_id", 1);
                context.sendBroadcast(openSubScreen);
            }

            return true;
        }
    }

    // Returns 1 while the screen is resting (off), 0 while it is on
    public int getScreenRestFlag(String key) {
        // XOR with 1 inverts the flag: mainRestEnabled true gives 1 ^ 1 = 0, false gives 0 ^ 1 =
        // 1. Any key other than the main one reads the secondary flag.
        return "main_screen_rest_enable".equals(key) ? (this.mainRestEnabled ? 1 : 0) ^ 1 : (this.secRestEnabled ? 1 : 0) ^ 1;
    }
}
