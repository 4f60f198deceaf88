/*
 * writeToFile encodes lines and appends them to one open file; checkIfNeedCut moves that file into
 * the out folder once it reaches maxSize or when forced and passes it to onCuttedCallback.
 * initRepository must run first to set the lateinit files, with onCuttedCallback already set, or
 * the leftovers found there are not handed on.
 */
package com.dorvinia.lizhifm.rds.writer

import android.util.Base64
import com.dorvinia.lizhifm.rds.protocal.RDSBody
import com.dorvinia.lizhifm.rds.protocal.RDSHeader
import com.dorvinia.lizhifm.rds.util.gson
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Appends events, one JSON line each after a header line, to the open file in cacheDir; a cut
 * moves it to path and hands it on for upload. Used on the RDS thread only.
 */
class RDSFileRepository {

    var onCuttedCallback: ((RDSFile) -> Unit)? = null

    private lateinit var openFile: File
    private lateinit var outDir: File
    private var maxSize: Long = 1L shl 20
    private var cipher: Pair<SecretKeySpec, IvParameterSpec>? = null

    fun initRepository(cacheDir: String, path: String, maxSize: Long, key16: String?, iv16: String?) {
        File(cacheDir).mkdirs()
        outDir = File(path).apply { mkdirs() }
        openFile = File(cacheDir, "rds_open.log")
        this.maxSize = maxSize
        if (key16 != null && iv16 != null) {
            cipher = SecretKeySpec(key16.toByteArray(), "AES") to IvParameterSpec(iv16.toByteArray())
        }
        // 上次未切片的事件
        checkIfNeedCut(null, true)
        // 上次未上传的文件
        outDir.listFiles { f -> f.name.endsWith(".rds") }?.sortedBy { it.name }?.forEach {
            onCuttedCallback?.invoke(RDSFile(it, null))
        }
    }

    fun writeToFile(header: RDSHeader, body: RDSBody) {
        if (!openFile.exists() || openFile.length() == 0L) {
            openFile.appendText(encode(gson.toJson(header)) + "\n")
        }
        openFile.appendText(encode(gson.toJson(body)) + "\n")
        checkIfNeedCut(null, false)
    }

    /**
     * Cuts the open file (or the given one) when forced or when it has grown past the limit.
     */
    fun checkIfNeedCut(file: File?, force: Boolean) {
        val current = file ?: openFile
        // With maxSize 1048576, an unforced check on a 900000-byte file returns while one at
        // 1048600 bytes is cut; an absent or empty file is never cut, even when forced.
        if (!current.exists() || current.length() == 0L || (!force && current.length() < maxSize)) {
            return
        }
        val cut = File(outDir, "${System.currentTimeMillis()}.rds")
        // If renaming fails, the file is copied and the original deleted; the callback runs only
        // when one of the two ways succeeds.
        if (current.renameTo(cut) || (current.copyTo(cut, true).exists() && current.delete())) {
            onCuttedCallback?.invoke(RDSFile(cut, null))
        }
    }

    private fun encode(line: String): String {
        // Without a key and iv the line is returned unchanged; encrypted output is Base64 with
        // NO_WRAP so it stays on one line.
        val (key, iv) = cipher ?: return line
        val aes = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aes.init(Cipher.ENCRYPT_MODE, key, iv)
        return Base64.encodeToString(aes.doFinal(line.toByteArray()), Base64.NO_WRAP)
    }
}
