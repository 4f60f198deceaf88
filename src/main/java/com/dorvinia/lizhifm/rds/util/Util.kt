/*
 * Device and environment probes for memory, storage, network type, local address, root status and
 * camera/sensor presence, plus MD5 and hex helpers. Memory figures come from parsing
 * /proc/meminfo, and storage figures from StatFs block counts. The only shared state is
 * cachedNetworkType. getNetworkType fills it lazily once RDSAgent has a context, and a
 * NetStateWatcher listener keeps it current after that. Several helpers swallow failures and
 * return null, empty, zero or sentinel values. getFieldFromMeminfo instead passes IOException on
 * to its callers.
 */
package com.dorvinia.lizhifm.rds.util

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import com.zentezo.component.basetool.digest.Md5Utils
import com.zentezo.component.basetool.network.ConnectivityUtils
import com.zentezo.component.basetool.common.NetStateWatcher
import com.dorvinia.lizhifm.rds.RDSAgent
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.util.Collections
import java.util.regex.Matcher
import java.util.regex.Pattern

private const val UNKNOWN_NET_TYPE = "未知"
private const val UNKNOWN_OS_VERSION = "未知"

/**
 * Starts equal to the unknown sentinel, and getNetworkType treats that value as "not yet
 * resolved"; it is also rewritten from the network listener callback.
 */
private var cachedNetworkType = "未知"


/**
 * 检查指定路径是否有读写权限
 * @param path 路径
 * @return 是否有读写权限
 */
fun checkWritePermission(path: String?): Boolean {
    // Null or blank paths give false without touching the file system. Any exception from File or
    // canWrite also gives false.
    if (path.isNullOrBlank()) {
        return false
    }
    return try {
        val file = File(path)
        val canWrite = file.canWrite()
        if (!canWrite) {
            e("路径没有读写权限 $path")
        }
        canWrite
    } catch (e: Exception) {
        false
    }
}

/**
 * Reads two characters per output byte, so "0aff" decodes via 0x0a and 0xff to bytes 10 and -1.
 * With an odd length, the loop condition skips the last character.
 */
fun decodeHex(src: String): ByteArray {
    val keyBytes = ByteArray(src.length / 2)
    var i = 0
    while (i + 1 < src.length) {
        val high = src.substring(i, i + 1)
        val low = src.substring(i + 1, i + 2)
        keyBytes[i / 2] = (Integer.decode("0x$high$low") as Int).toByte()
        i += 2
    }
    return keyBytes
}

/**
 * Runs the command directly through ProcessBuilder, not through a shell, and returns its standard
 * output. On any exception it returns whatever text was read so far.
 */
private fun exec(cmd: Array<String>): String {
    var result = ""
    return try {
        val builder = ProcessBuilder(*cmd)
        val process: Process = builder.start()
        val`is`: InputStream = process.inputStream
        val isr = InputStreamReader(`is`)
        val br = BufferedReader(isr)
        var line: String? = null
        // Lines are joined with no separator, so two-line output "a" and "b" comes back as "ab".
        while (br.readLine().also { line = it } != null) {
            result += line
        }
        process.inputStream.close()
        process.destroy()
        result
    } catch (e: Exception) {
        e.printStackTrace()
        result
    }
}

/**
 * Streams the file in 1024-byte chunks into an MD5 digest and returns its hex form. A missing or
 * unreadable file gives null.
 */
fun fileToMD5(filePath: String): String? {
    var inputStream: InputStream? = null
    return try {
        inputStream = FileInputStream(filePath)
        val buffer = ByteArray(1024)
        val digest = MessageDigest.getInstance("MD5")
        var numRead = 0
        // The loop stops when read returns -1. Zero-length reads are skipped by the numRead > 0
        // check.
        while (numRead != -1) {
            numRead = inputStream.read(buffer)
            if (numRead > 0) digest.update(buffer, 0, numRead)
        }
        Md5Utils.toHexString(digest.digest());
    } catch (e: Exception) {
        null
    } finally {
        try {
            inputStream?.close()
        } catch (e: Exception) {

        }
    }
}

/**
 * Returns the text after the colon of the first line whose key matches, for example "3785412 kB"
 * for MemTotal. It returns null if no line matches and lets IOException reach the caller.
 */
@Throws(IOException::class)
fun getFieldFromMeminfo(field: String): String? {
    BufferedReader(FileReader("/proc/meminfo")).use {
        // field becomes part of a regex, and matches() needs the whole line to fit, so a key that
        // is only a prefix of another key does not match it.
        val pattern: Pattern = Pattern.compile(field + "\\s*:\\s*(.*)")
        var memInfo: String? = it.readLine()

        while (memInfo != null) {
            val matcher: Matcher = pattern.matcher(memInfo)

            if (matcher.matches()) {
                return matcher.group(1)
            }
            memInfo = it.readLine()
        }

        return null
    }
}

/**
 * Returns the first address, in interface enumeration order, that is neither loopback nor
 * link-local. It returns null when none exists or a SocketException occurs.
 */
fun getLocalIpV4Address(): String? {
    try {
        var networks = NetworkInterface.getNetworkInterfaces()
        for (network in Collections.list(networks)) {
            for (address in Collections.list(network.inetAddresses)) {
                if (!address.isLoopbackAddress && !address.isLinkLocalAddress) {
                    return address.hostAddress
                }
            }
        }
    } catch (e: SocketException) {
        Log.e("localip", e.toString())
    }
    return null
}

/**
 * Value still carries its unit, for example "1203456 kB". It is null if the file cannot be read.
 */
fun getMemAvailable(): String? {
    return try {
        return getFieldFromMeminfo("MemAvailable")
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns every raw line of /proc/meminfo in order. On an IOException it returns the lines
 * collected so far, which may be an empty list.
 */
fun getMemInfo(): MutableList<String>? {
    val map: MutableList<String>? = mutableListOf<String>()
    try {
        val bufferedReader = BufferedReader(FileReader("/proc/meminfo"))
        var eachLine: String?
        while (((bufferedReader.readLine()).also { eachLine = it }) != null) {
            map?.add(eachLine!!)
        }
        bufferedReader.close()
    } catch (exception: IOException) {
        exception.printStackTrace()
    }
    return map
}

fun getMemTotal(): String? {
    return try {
        return getFieldFromMeminfo("MemTotal")
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns "" when there is no active or available network. Wi-Fi that is connected or connecting
 * wins over any mobile type.
 */
@SuppressLint("WrongConstant")
fun getNetworkState(context: Context): String {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo

    if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
        return ""
    }

    val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    if (wifiNetworkInfo != null) {
        val state = wifiNetworkInfo.state
        if (state != null && (state == NetworkInfo.State.CONNECTED || state === NetworkInfo.State.CONNECTING)) {
            return "wifi"
        }
    }

    var netType = ""
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Telephony types not listed here leave netType as "", the same result as having no network.
    when (telephonyManager.networkType) {
        TelephonyManager.NETWORK_TYPE_LTE -> netType = "4g"
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA -> netType = "2g"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD -> netType = "3g"
    }
    return netType
}

/**
 * Needs RDSAgent to hold a context; until then it returns the sentinel without caching anything.
 */
fun getNetworkType(): String {
    val context = RDSAgent.getContext()
    if (context == null) {
        d("未执行初始化方法，无法获取网络类型")
        return UNKNOWN_NET_TYPE
    }
    // Resolution and listener registration happen only while the cache still holds the sentinel.
    // After that the listener alone keeps the value current.
    if (cachedNetworkType == UNKNOWN_NET_TYPE) {
        d("unknown net type")
        cachedNetworkType = ConnectivityUtils.getCurrentNetworkType(context)
        NetStateWatcher.addNetListener {
            cachedNetworkType = ConnectivityUtils.getCurrentNetworkType(context)
        }
    }
    return cachedNetworkType
}

fun getOSVersion(): String = try {
    Build.VERSION.RELEASE
} catch (e: Exception) {
    UNKNOWN_OS_VERSION.also { e(e) }
}

//MB
fun getRamSize(): Long {
    var size: Long = 0
    var fr: FileReader? = null
    var localBufferedReader: BufferedReader? = null
    try {
        fr = FileReader("/proc/meminfo")
        localBufferedReader = BufferedReader(fr, 8192)
        // The first line is parsed whatever its key. For example, "MemTotal:        3785412 kB"
        // splits into two parts, "3785412" remains after removing the unit, and 3785412 / 1024
        // gives 3696 MB.
        val memsize = localBufferedReader.readLine().split(":\\s+".toRegex(), 2)
        if (memsize.isNotEmpty()) {
            size = java.lang.Long.parseLong(memsize[1].toLowerCase().replace("kb", "").trim()) / 1024
        }
    } catch (e: IOException) {
        // -2 marks a read failure, as distinct from 0, which stays when no value was parsed.
        size = -2
    } finally {
        try {
            localBufferedReader?.close()
        } catch (e: IOException) {
        }
        try {
            fr?.close()
        } catch (e: IOException) {
        }
    }
    return size
}

//MB
fun getRomTotalSize(): Long {
    val path = Environment.getDataDirectory().path
    val stat = StatFs(path)
    // Before API 18 the int getters are widened to Long before multiplying, so large partitions do
    // not overflow.
    val blockSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        stat.blockSizeLong
    } else {
        stat.blockSize.toLong()
    }
    val totalBlocks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        stat.blockCountLong
    } else {
        stat.blockCount.toLong()
    }
    val romInfo = blockSize * totalBlocks
    // Converts bytes to MB and truncates; 4096-byte blocks × 16,000,000 blocks = 65,536,000,000
    // bytes, which gives 62500.
    return java.lang.Double.valueOf(romInfo / 1024.0 / 1024.0).toLong()
}

//B
fun getSDTotalSize(): Long {
    // Total size of external storage in bytes, not MB; the count used is the total block count,
    // not free blocks.
    val path = Environment.getExternalStorageDirectory().path
    val stat = StatFs(path)
    val blockSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        stat.blockSizeLong
    } else {
        stat.blockSize.toLong()
    }
    val availableBlocks = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        stat.blockCountLong
    } else {
        stat.blockCount.toLong()
    }
    return blockSize * availableBlocks
}

/**
 * Checks known directories in order and decides on the first su binary found, so later paths are
 * never inspected.
 */
fun isRooted(): Boolean {
    try {
        val paths = arrayOf("/system/xbin/", "/system/bin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/")
        for (path in paths) {
            if (File(path + "su").exists()) {
                val output = exec(arrayOf("ls", "-l", "$path" + "su"))
                Log.d("cyb", "isRooted=$output")
                // True only when "root" appears at least twice in the ls -l line, as with owner
                // and group both root. A single occurrence or empty output gives false.
                return !TextUtils.isEmpty(output) && output.indexOf("root") != output.lastIndexOf("root")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * Builds a character string: camera slots first, then one flag each for accelerometer and
 * gyroscope.
 */
@SuppressLint("WrongConstant")
fun sensorStateList(context: Context): String {

    // Two camera slots start as the character with code 88, and index idx is set to code 89 for
    // each camera reported. With one camera and both sensors, the result is the codes 89, 88, 89,
    // 89.
    val list = MutableList<Char>(2) { 88.toChar() }

    try {
        val number = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        for (idx in 0 until number) {
            Camera.getCameraInfo(idx, cameraInfo)
            if (idx < number) {
                list[idx] = 89.toChar()
            }
        }
    } catch (e: Exception) {

    }

    // A null SensorManager makes both sensor flags the code-78 character instead of throwing.
    val sm: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?


    list.add((sm?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null).let {
        if (it) {
            89.toChar()
        } else {
            78.toChar()
        }
    })

    list.add((sm?.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null).let {
        if (it) {
            89.toChar()
        } else {
            78.toChar()
        }
    })

    return list.joinToString("")
}
