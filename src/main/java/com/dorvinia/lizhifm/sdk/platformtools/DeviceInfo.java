/*
 * Reads device identifiers from Android settings and Build, and logs each one through Logz.
 * Failures are not thrown: a missing Android ID becomes UNKNOWN, and an exception leaves EXCEPTION
 * as the result.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.dorvinia.lizhifm.lzlogan.Logz;

/**
 * 标识性工具类
 */
public class DeviceInfo {

    private final static String DEFAULT_STATE = "UNKNOWN";
    private final static String EXCEPTION_STATE = "EXCEPTION";
    private static final BroadcastReceiver MEDIA_STATE_CHANGED_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {

            }
        }
    };

    public static String getAndroidId(Context context) {
        String result = DEFAULT_STATE;
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null or empty ID becomes UNKNOWN, while an exception during the read becomes
            // EXCEPTION, so callers can tell the two cases apart.
            if (isEmptyValue(androidId)) {
                androidId = DEFAULT_STATE;
            }
        } catch (Exception e) {
            androidId = EXCEPTION_STATE;
        }
        if (androidId != null) {
            result = androidId;
        }
        Logz.infoArgs("getAndroidId:%s", result);
        return result;
    }

    public static String getModel() {
        String model = EXCEPTION_STATE;
        try {
            model = Build.MODEL;
        } catch (Exception e) {
        }
        Logz.infoArgs("getModel:%s", model);
        return model;
    }

    public static String getSerial() {
        String serial = EXCEPTION_STATE;
        try {
            // From API 26 the serial comes from Build.getSerial, which throws SecurityException
            // without the needed permission. The catch then leaves EXCEPTION as the result.
            if (Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
        }
        Logz.infoArgs("getSerial:%s", serial);
        return serial;
    }

    public static boolean isEmptyValue(String value) {
        // Null and the empty string both count as empty; a string of spaces does not.
        if (value == null || value.length() <= 0) {
            return true;
        }
        return false;
    }
}
