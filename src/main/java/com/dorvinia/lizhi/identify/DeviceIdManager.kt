/*
 * Produces one identifier per device and keeps copies in shared preferences, the system settings
 * table and a file on external storage. deviceId is computed once, on first use of the object.
 * Preferences are tried first, then findStoredId checks session storage, system settings and the
 * external file. Only if all of these give an invalid id is a new one built from model plus
 * serial, the Android ID, or a random UUID. Every candidate passes through isInvalidDeviceId, and
 * the external-file copy is handed to the IO executor instead of being written on the calling
 * thread.
 */
package com.dorvinia.lizhi.identify

import android.os.Environment
import android.provider.Settings
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.permission.Permissions
import com.dorvinia.lizhifm.permission.runtime.RuntimePermissions
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.dorvinia.lizhifm.sdk.platformtools.DeviceInfo
import com.dorvinia.lizhifm.sdk.platformtools.PrefsHolder
import com.dorvinia.lizhifm.sdk.platformtools.db.storage.session.SessionDBManager
import com.dorvinia.lizhifm.sdk.platformtools.executor.ThreadExecutor
import com.dorvinia.lizhifm.sdk.platformtools.sp.SpPreferences
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.Locale
import java.util.UUID

/**
 * 用户设备标识，考虑了各种可能无法获取imei的情况，会在首次启动获取设备标识时，把标识存储到本地，用于本设备上唯一标识客户端
 */
object DeviceIdManager {
    /**
     * Runs synchronously during object initialization, including the preference commit. A new id
     * is written to system settings only when it is freshly created. An id found in session
     * storage or settings is copied into preferences but not back to settings.
     */
    val deviceId: String? = run {
        var temp = readIdFromPreferences()
        Logz.createTree("DeviceIdManger").i("getDeviceId4ContentProvider temp = ${temp}" )
        if (temp.isNullOrEmpty()) {
            temp = findStoredId()
            Logz.createTree("DeviceIdManger").i("get4Sdcard temp = ${temp}" )
            // findStoredId may return null, an empty string from a failed read, or unchecked file
            // text, so its result is validated here.
            if (isInvalidDeviceId(temp)) {
                temp = createNewDeviceId().toString()
                Logz.createTree("DeviceIdManger").i("createNewDeviceId $temp")
                saveIdToSettings(temp)
            }
            saveIdToPreferences(temp)
        }
        // Scheduled on every initialization, even when preferences already held the id, so a
        // missing external copy can be restored.
        scheduleSdcardSave(temp)
        temp
    }

    /**
     * Null, empty, the listed strings (compared ignoring case) and ids made of one repeated
     * character are invalid. Any exception during the check also counts as invalid, so the id gets
     * replaced.
     */
    private fun isInvalidDeviceId(id: String?): Boolean {
        return try {
            id.isNullOrEmpty() || id.equals("UNKNOWN", true) ||
                    id.equals("EXCEPTION",true) ||
                    id.equals("NOPERMISSION",true) ||
                    id.equals("000000000000000",true) ||
                    id.equals("",true) ||
                    id.equals("0123456789ABCDEF",true) ||
                    id.equals("",true) ||
                    isUniformId(id)
        } catch (t: Throwable) {
            Logz.infoArgs(t.message)
            true
        }
    }

    /**
     * Lowercases, then checks that every character other than ':', '.', '-' and '_' equals the
     * first one. "AA:aa" gives true; "ab" stops at 'b' and gives false. ca[0] needs a non-empty
     * string, which isInvalidDeviceId guarantees by testing isNullOrEmpty first.
     */
    private fun isUniformId(imei:String):Boolean{
        val str=imei.lowercase(Locale.getDefault())

        val ca = str.toCharArray()
        var isAllCharSame = false
        val c1 = ca[0]

        for (c in ca) {
            if (c != ':'
                    && c != '.'
                    && c != '-'
                    && c != '_'
            ) {
                isAllCharSame = c1 == c
            }
            if (!isAllCharSame) {
                break
            }
        }
        return isAllCharSame
    }
    /**
     * The serial must be valid, at least five characters long, and different from the model
     * ignoring case.
     */
    private fun isUsableSerial(model: String, serial: String): Boolean {

        return isValidDeviceId(serial)&& serial.length >= 5 && (!serial.equals(model,
                true
            ))
    }
    private fun isValidDeviceId(id: String?): Boolean {
        return !isInvalidDeviceId(id)
    }
    /**
     * Example: model "Pixel 5" with serial "ABC12345" yields "Pixel5ABC12345". Failing that, an
     * Android ID longer than ten characters is used; otherwise the result is "UUID" plus a random
     * UUID.
     */
    private fun createNewDeviceId(): String {
        val model = DeviceInfo.getModel()
        val serial = DeviceInfo.getSerial()
        if (model != null && !PrefsHolder.isEmpty(model)) {
            if (isUsableSerial(model, serial)) {
                Logz.infoArgs("createNewDeviceId model = ${model} ,serial = ${serial}")
                return model.replace(" ", "") + serial
            }
        }
        val androidId = DeviceInfo.getAndroidId(AppContext.getContext())
        if (isValidDeviceId(androidId) && androidId.length > 10) {
            Logz.createTree("DeviceIdManger").i("createNewDeviceId android id = ${androidId}")
            return androidId
        }
        val str = "UUID" + UUID.randomUUID().toString()
        Logz.createTree("DeviceIdManger").i("createNewDeviceId uuid = ${str}" )
        return str
    }

    private fun readIdFromSession(): String? {
        return try {
            // 会话存储中设备id对应的键
            SessionDBManager.getInstance().getValue<String>(24)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Returns null when the file is absent and an empty string on any error. At most 256
     * characters are read. For an empty file, read returns -1, the String constructor throws, and
     * the result is "".
     */
    private fun readIdFromSdcard(): String? {
        val file: File =
            File(Environment.getExternalStorageDirectory(), "")
        if (!file.exists()) {
            return null
        }
        return try {
            FileReader(file).use {
               val cs:CharArray = CharArray(256)
                val length:Int  = it.read(cs)
                String(cs, 0, length)
            }
        } catch (th:Throwable) {
            ""
        }
    }

    private fun readIdFromSettings(): String? {
        return try {
            Settings.System.getString(AppContext.getContext().contentResolver, "lizhifm_device_id")
        } catch (th:Throwable) {
            Logz.createTree("DeviceIdManger").i(th.message)
            null
        }
    }

    /**
     * Null here means either nothing stored yet or a failed read; deviceId treats both the same.
     */
    private fun readIdFromPreferences(): String? {
        return try {
            SpPreferences(
                com.dorvinia.lizhifm.sdk.platformtools.AppContext.getContext(),
                "lizhifm_deviceid"
            ).getString("deviceid", null)
        } catch (th:Throwable) {
            Logz.createTree("DeviceIdManger").i("getDeviceId4ContentProvider " + th.message)
            null
        }
    }

    /**
     * Session and settings values are returned only when valid; the external file's text is
     * returned unchecked.
     */
    private fun findStoredId(): String? {
        var id:String? = readIdFromSession()

        if (isValidDeviceId(id)) {
            return id
        }
        id = readIdFromSettings()
        if (isValidDeviceId(id)) {
            return id
        }
        return readIdFromSdcard()
    }

    private fun saveIdToPreferences(id: String?) {
        try {
            // commit writes synchronously before deviceId finishes initializing.
            SpPreferences(AppContext.getContext(), "lizhifm_deviceid").edit().apply {
                this.putString("deviceid", id)
                this.commit()
                Logz.createTree("DeviceIdManger").i("save2ContentProvider id:%s" , id)
            }
        } catch (th:Throwable) {
            Logz.createTree("DeviceIdManger").i("save2ContentProvider " + th.message)
        }
    }

    /**
     * 在后台线程中，有权限且sd卡上没有有效标识时，把设备id保存到sd卡上
     */
    private fun scheduleSdcardSave(id: String?) {
        ThreadExecutor.IO.execute(SdcardSaveTask(id))
    }

    /**
     * Failures such as a missing permission to modify system settings are only logged, and the id
     * still reaches preferences.
     */
    private fun saveIdToSettings(id: String?) {
        try {
            Settings.System.putString(AppContext.getContext().contentResolver,"lizhifm_device_id",id)
        } catch (e: Throwable) {
            Logz.createTree("DeviceIdManger").i(e.message)
        }
    }

    /**
     * FileWriter truncates existing content, so the file holds exactly id; errors are logged and
     * swallowed.
     */
    private fun writeIdToSdcard(id:String){
        val file: File =
            File(Environment.getExternalStorageDirectory(), "")
        try {
            if (! file.exists()) {
                file.createNewFile()
            }
            FileWriter(file).use {
                it.write(id)
                it.flush()
            }
            Logz.createTree("DeviceIdManger").i("")

        } catch (th:Throwable) {
            Logz.createTree("DeviceIdManger").i(th.message)
        }
    }

    /**
     * Writes only when every permission in RuntimePermissions.PERMISSIONS is granted and the file
     * lacks a valid id, so a different valid id already there is kept.
     */
    private class SdcardSaveTask(
        private val id: String?
    ) : Runnable {
        override fun run() {
            if (id == null) return

            val context = AppContext.getContext();
            if (Permissions.hasContextPermissions(context, *RuntimePermissions.PERMISSIONS)) {
                if (isInvalidDeviceId(readIdFromSdcard()) ) {
                    writeIdToSdcard(id)
                    Logz.createTree("DeviceIdManger").i("has permission,saveToSdcard id:%s" , id)
                }
            }
        }

    }

}
