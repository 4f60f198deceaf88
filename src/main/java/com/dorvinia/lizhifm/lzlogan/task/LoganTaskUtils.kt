/*
 * Static helpers for deleting and checking files, zipping a list of files into one archive,
 * filtering (path, name) pairs on whether the name contains ".zip", and storing crash and sync
 * times in one private SharedPreferences file. zipToFile opens the archive stream and passes it to
 * writeEntries. filterExistingZipFiles relies on checkExists, which removes the LoganFileManager
 * record of any path that is missing.
 */
package com.dorvinia.lizhifm.lzlogan.task

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.dorvinia.lizhifm.lzlogan.Logz
import com.dorvinia.lizhifm.lzlogan.data.db.LoganFileManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object LoganTaskUtils {

    @JvmStatic
    fun deleteFile(path: String?) {
        // A null or empty path does nothing, a missing file is left alone, and the result of
        // delete is discarded.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            file?.takeIf { it.exists() }?.delete()
        }
    }

    @JvmStatic
    fun isDirectory2(path: String?): Boolean {
        val file = File(path)
        return file.isDirectory
    }

    @JvmStatic
    fun fileExists(path: String?): Boolean {
        val file = File(path)
        return file.exists()
    }

    // Drops the manager's record of a file that is no longer on disk.
    private fun checkExists(context: Context?, file: String): Boolean {
        val exit = File(file).exists()
        if (!exit) {
            LoganFileManager.getInstance(context).removeRecord(file)
        }
        return exit
    }

    @JvmStatic
    fun isFileLargerThan(path: String?, size: Long): Boolean {
        val file = File(path)
        return file.length() > size
    }

    private fun writeEntries(zip: ZipOutputStream, bos: BufferedOutputStream, files: List<String>): Boolean {
        return try {
            // Each entry is named by the file's bare name, so two paths ending in the same name
            // make putNextEntry throw a ZipException, which is caught below and makes the whole
            // result false.
            files.forEach {
                var fullPath = it
                val file = File(fullPath)
                // A missing file is skipped and the loop goes on to the next path; it does not
                // make the result false.
                if (!file.exists()) {
                    return@forEach
                }
                val entry = ZipEntry(file.name)
                zip.putNextEntry(entry)
                val fi = file.inputStream()
                val buffer = ByteArray(1024)
                var length = 0
                while ((fi.read(buffer).also { length = it }) != -1) {
                    zip.write(buffer, 0, length)
                }
                zip.closeEntry()
                fi.close()
            }
            true
        } catch (e: IOException) {
            Logz.createLogger("LoganTask").e(e.toString())
            false
        }
    }

    @JvmStatic
    fun zipToFile(zipPath: String?, files: List<String>?): Boolean {
        // Null or empty input returns false without creating the archive.
        if (files.isNullOrEmpty()) {
            return false
        }

        var result = false
        return try {
            val zipFile = File(zipPath)
            if (!zipFile.exists()) {
                zipFile.createNewFile()
            }

            // FileOutputStream truncates any existing file at zipPath, so the archive holds only
            // this call's entries.
            val out = ZipOutputStream(FileOutputStream(zipPath))
            val bos = BufferedOutputStream(out)

            result = writeEntries(out, bos, files)

            bos.close()
            out.close()
            result
        } catch (e: Exception) {
            Logz.createLogger("LoganTask").e(e.toString())
            // If closing throws after writeEntries has finished, this still returns the result it
            // set, so true can come back.
            result
        }
    }

    fun filterNonZipFiles(context: Context?, foundDirectories: List<Pair<String, String>>?): List<Pair<String, String>>? {
        return foundDirectories?.filter {
            // A pair is kept when its name (second) has no ".zip" anywhere, so "a.zip.log" is
            // dropped too.
            !it.second.contains(".zip")
        }
    }

    fun filterExistingZipFiles(context: Context?, foundDirectories: List<Pair<String, String>>?): List<Pair<String, String>>? {
        return foundDirectories?.filter {
            // && short-circuits, so checkExists, with its record removal, runs only for names
            // containing ".zip", and it tests the path held in first.
            it.second.contains(".zip") && checkExists(context, it.first)
        }
    }

    fun getCrashTime(context: Context): Long? {
        val spSet = context.getSharedPreferences("", Context.MODE_PRIVATE)
        val crashTime = spSet.getLong("crash_time", -1)
        // -1 is the default for "no crash time" and maps to null, so a stored value of -1 also
        // reads back as null.
        return if (crashTime == -1L) null else crashTime
    }

    fun getSyncTime(context: Context): Long {
        val spSet = context.getSharedPreferences("", Context.MODE_PRIVATE)
        return spSet.getLong("sync_time", 0)
    }

    fun getFileBaseName(fileName: String?): String? {
        fileName?.let {
            try {
                if (!TextUtils.isEmpty(fileName)) {
                    // The base name is the part after the last "/", cut before its first ".":
                    // "logs/app.v2.txt" gives "app", and ".hidden" gives an empty string.
                    val maps = it.split("/")
                    if (maps.isNotEmpty()) {
                        val thisFileName = maps[maps.size - 1]
                        val fileInfo = thisFileName.split(".")
                        if (fileInfo.isNotEmpty()) {
                            return fileInfo[0]
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                Logz.createLogger("LoganTask").e(e.toString())
            }
        }
        return null
    }

    fun setCrashTime(context: Context, crashTime: Long) {
        val spSet = context.getSharedPreferences("", Context.MODE_PRIVATE)
        spSet.edit().putLong("crash_time", crashTime).apply()
    }

    fun clearCrashTime(context: Context) {
        val spSet = context.getSharedPreferences("", Context.MODE_PRIVATE)
        spSet.edit().remove("crash_time").apply()
    }

    fun setSyncTime(context: Context, syncTime: Long) {
        val spSet = context.getSharedPreferences("", Context.MODE_PRIVATE)
        spSet.edit().putLong("sync_time", syncTime).apply()
    }
}
