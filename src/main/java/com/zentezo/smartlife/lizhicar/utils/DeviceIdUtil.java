/*
 * Produces a device id only for third-party devices, where it is the first line of the eMMC card's
 * sysfs cid file; otherwise, or when reading fails, the id is empty.
 */
package com.zentezo.smartlife.lizhicar.utils;

import android.util.Log;

import com.zentezo.smartlife.lizhicar.channel.ChannelManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 备注： 用于获取设备ID
 */
class DeviceIdUtil {
    private static String TAG = "ThirdPartDeviceUtil";
    /**
     * 备注： 读取EMMC的cid
     *
     * @return cid
     */
    private static String readEmmcCid() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/block/mmcblk0/device/cid"));
            String cid;
            // finally closes the reader even if readLine throws; that exception then reaches the
            // outer catch.
            try {
                // An empty file makes readLine return null, and that null is returned unchanged.
                cid = reader.readLine();
            } finally {
                reader.close();
            }
            return cid;
        } catch (Exception e) {
            try {
                Log.e(TAG, "getCid catch1: " + e.getMessage());
            } catch (Exception e2) {
                Log.e(TAG, "getCid catch2: " + e2.getMessage());
            }
        }
        // Reached only after an exception, so every read failure yields an empty string.
        return "";
    }

    public static String getDeviceId() {
        Log.i(TAG, "getDeviceId");
        String deviceId = "";
        if (ChannelManager.isThirdPartDevice()) {
            // 读取 emmc的cid
            deviceId = readEmmcCid();
        }
        return deviceId;
    }
}
