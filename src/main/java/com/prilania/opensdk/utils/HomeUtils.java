/*
 * Starts the home activity on a chosen display, using the application context that LiAutoOpenSDK
 * holds.
 */
package com.prilania.opensdk.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import com.prilania.opensdk.LiAutoOpenSDK;

public final class HomeUtils {
    private HomeUtils() {
    }

    /**
     * Brings the home screen to the front of the given display, so the display is clear for the
     * cast window.
     */
    public static void startLauncher(int displayId) {
        Context context = LiAutoOpenSDK.getInstance().getAppContext();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the start comes from an application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(displayId);
        // A failed start, for example with no home activity or a display that cannot be used, is
        // only logged, and the caller gets no sign of it.
        try {
            context.startActivity(intent, options.toBundle());
        } catch (Exception e) {
            LogUtils.e("HomeUtils", "start launcher on display " + displayId + " failed: " + e);
        }
    }
}
