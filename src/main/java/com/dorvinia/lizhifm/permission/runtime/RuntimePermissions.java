/*
 * Fixed array of the two external storage permissions, read and write, asked for together.
 */
package com.dorvinia.lizhifm.permission.runtime;

import android.Manifest;

public class RuntimePermissions {

    /**
     * Needed to keep the device id on the SD card.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
