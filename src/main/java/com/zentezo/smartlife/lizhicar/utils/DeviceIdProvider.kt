/*
 * Resolves a device identifier, keeps it in memory and reuses a copy stored in MMKV across
 * launches. getDeviceId2 tries its in-memory cache, then DeviceIdUtil, then the MMKV entry. Only
 * when all three are empty does it call generateDeviceId and save the result with an N_ prefix.
 * generateDeviceId tries model plus serial, then IMEI, then Android ID, then a random UUID, and
 * takes the first candidate that isValidId accepts.
 */
package com.zentezo.smartlife.lizhicar.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue

import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * devicelId工具类
 */
object DeviceIdProvider {
    /**
     * Sentinel values: readAndroidId, getImei, getModel and getSerial return UNKNOWN or EXCEPTION
     * on failure, and isIllegalId rejects all three values.
     */
    private const val unknownValue = "UNKNOWN"
    private const val noPermissionValue = "NOPERMISSION"
    private const val exceptionValue = "EXCEPTION"

    // 全零的IMEI，视为非法ID
    private const val zeroImei = "000000000000000"

    // 无效的MAC地址，视为非法ID
    private const val invalidMac = "020000000000"

    // 固定的十六进制字符序列，视为非法ID
    private const val hexChars = "0123456789ABCDEF"

    private val deviceIdKey = "lizhi_device_Id"

    /**
     * Empty until a lookup yields a value, so a failed getDeviceId2 call is retried on the next
     * call.
     */
    private var cachedDeviceId = ""

    private fun isIllegalId(id: String): Boolean {
        return try {
            if (TextUtils.isEmpty(id)) {
                true
            } else if (id.equals(unknownValue, ignoreCase = true)) {
                true
            } else if (id.equals(exceptionValue, ignoreCase = true)) {
                true
            } else if (id.equals(noPermissionValue, ignoreCase = true)) {
                true
            } else if (id.equals(zeroImei, ignoreCase = true)) {
                true
            } else if (id.equals(invalidMac, ignoreCase = true)) {
                true
            } else if (id.equals(hexChars, ignoreCase = true)) {
                true
            } else {
                isAllSameChars(id)
            }
        } catch (e: Exception) {
            Logger2.errorSelf(this, "checkIllegal,e=" + e.message)
            // A check that throws reports the ID as legal.
            false
        }
    }

    /**
     * Needs a non-empty string because of chars[0], which isIllegalId ensures by checking for
     * empty first. The separators : . - _ are skipped, so "aa:aa" gives true and "ab" gives false.
     * An ID made only of separators also gives false, because isAllSame is never set.
     */
    private fun isAllSameChars(str: String): Boolean {
        val lowerCaseStr = str.lowercase(Locale.getDefault())
        val chars = lowerCaseStr.toCharArray()
        var first = chars[0]
        var isAllSame = false
        for (c in chars) {
            if (c != ':' && c != '.' && c != '-' && c != '_') {
                isAllSame = first == c
                if (!isAllSame) return false
            }
        }
        return isAllSame
    }

    /**
     * The serial must be valid, at least 5 characters long and different from the model ignoring
     * case; model "X1" with serial "abc12" passes.
     */
    private fun isUsableCandidate(model: String, serial: String): Boolean {
        return isValidId(serial) && serial.length >= 5 && !serial.equals(model, ignoreCase = true)
    }

    /**
     * is valid id
     *
     * @param id id
     * @return true-valid，false-invalid
     */
    private fun isValidId(id: String): Boolean {
        return !isIllegalId(id)
    }

    private fun generateDeviceId(
        context: Context?
    ): String {
        val model = getModel()

        // A model containing a Chinese character skips the model-plus-serial candidate and goes
        // straight to IMEI.
        if (!containsChinese(model)) {
            val serialId = getSerial()
            val stringBuilder = StringBuilder()
            val prop = if (TextUtils.isEmpty(model)) {
                ""
            } else {
                // Spaces are dropped from the model: model "Car Pad" with serial "abc12" gives
                // "CarPadabc12".
                stringBuilder.append(model.replace(" ", "")).append(serialId).toString()
            }
            if (isUsableCandidate(model, serialId)) {
                return prop
            }
        }
        // IMEI and Android ID are used only if isValidId accepts them; the sentinel from a failed
        // read falls through to the next source.
        val imeiId = getImei(context)
        if (isValidId(imeiId)) {
            return imeiId
        }
        val androidId = readAndroidId(context)
        if (isValidId(androidId)) {
            return androidId
        }
        // A fresh UUID on each call, so it stays stable only because getDeviceId2 saves it.
        return "UUID" + UUID.randomUUID()
    }

    private fun getStoredId(): String {
        return getMmkvValue(deviceIdKey, "")
    }

    private fun saveStoredId(storedId: String?) {
        if (storedId != null) {
            putMmkvValue(
                getStoredIdKey(),
                storedId
            )
        }
    }

    /**
     * read android id
     *
     * @return androidId
     */
    fun readAndroidId(context: Context?): String {
        // Stays UNKNOWN for a null or empty result and becomes EXCEPTION if the read throws;
        // isValidId rejects both.
        var ret: String? = unknownValue
        try {
            val androidId = Settings.Secure.getString(context?.contentResolver, "android_id")
            if (!isEmpty(androidId)) {
                ret = androidId
            }
        } catch (e: Exception) {
            ret = exceptionValue
        }
        return ret ?: unknownValue
    }

    @SuppressLint("MissingPermission")
    fun getDeviceId2(context: Context?): String {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId
        }
        //先尝试从DeviceIdUtil获取
        cachedDeviceId = DeviceIdUtil.getDeviceId()
        // A non-empty DeviceIdUtil value is cached and returned without reading or writing MMKV.
        if (cachedDeviceId.isNotEmpty()) {
            Logger2.infoSelf(
                this,
                "ThirdPartDeviceUtil.getDeviceId=$cachedDeviceId"
            )
            return cachedDeviceId
        }
        try {
            var storedDeviceId = getStoredId()
            if (TextUtils.isEmpty(storedDeviceId)) {
                // Generated only when nothing is stored, then saved so later launches read it back
                // instead of generating it again.
                storedDeviceId = "N_" + generateDeviceId(context)
                saveStoredId(storedDeviceId)
            }
            cachedDeviceId = storedDeviceId!!
        } catch (e: Exception) {
            // If the MMKV read or the generation throws, cachedDeviceId stays empty and this call
            // returns an empty string.
            e.printStackTrace()
        }
        return cachedDeviceId
    }

    /**
     * get imei
     *
     * @return imei
     */
    @SuppressLint("MissingPermission")
    fun getImei(context: Context?): String {
        val imei = arrayOf(
            unknownValue
        )
        try {
            // A null context makes this cast throw; the exception is caught and the result stays
            // UNKNOWN.
            val tm =
                context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            imei[0] = tm.deviceId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imei[0]
    }

    fun getStoredIdKey(): String {
        return deviceIdKey
    }

    /**
     * get model
     *
     * @return model
     */
    fun getModel(): String {
        return try {
            Build.MODEL
        } catch (e: Exception) {
            exceptionValue
        }
    }

    /**
     * get serial
     *
     * @return serial
     */
    fun getSerial(): String {
        return try {
            Build.SERIAL
        } catch (e: Exception) {
            exceptionValue
        }
    }

    fun containsChinese(str: String): Boolean {
        val pattern = Pattern.compile("[\u4e00-\u9fa5]")
        val matcher = pattern.matcher(str)
        return matcher.find()
    }

    fun isEmpty(str: String?): Boolean {
        return str == null || str.length <= 0
    }
}
