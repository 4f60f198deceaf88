/*
 * Emulator detection from build properties, offered through a single process-wide instance.
 */
package com.dorvinia.lizhifm.dore.utilities;

import android.os.Build;

/**
 * Facts about the device the engine runs on.
 */
public class DeviceUtil {
    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * One match among the fingerprint, hardware and product strings is enough, so a real device
     * carrying such a build string is reported as an emulator.
     */
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
