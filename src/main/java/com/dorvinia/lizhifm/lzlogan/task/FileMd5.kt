/*
 * Computes the MD5 of a content uri or a file as hex text, with both entry points reading through
 * one streaming digest.
 */
package com.dorvinia.lizhifm.lzlogan.task

import android.content.Context
import android.net.Uri
import com.dorvinia.lizhifm.sdk.platformtools.Md5Hex
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

object FileMd5 {

    @Throws(IOException::class)
    fun md5(context: Context, uri: Uri?): String {
        // A null uri, or a resolver that yields no stream, is reported as FileNotFoundException,
        // so callers handle one IOException type for every missing source.
        if (uri == null) {
            throw FileNotFoundException("no uri")
        }
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        return digest(input)
    }

    @Throws(IOException::class)
    fun md5(file: File): String = digest(file.inputStream())

    private fun digest(input: InputStream): String {
        val md = MessageDigest.getInstance("MD5")
        // use closes the stream even when a read throws; 8 KiB chunks keep memory flat whatever
        // the file size.
        input.use {
            val buffer = ByteArray(8192)
            var read: Int
            // Only the bytes read this time are fed in, so a short final chunk adds no stale
            // buffer contents.
            while (it.read(buffer).also { n -> read = n } != -1) {
                md.update(buffer, 0, read)
            }
        }
        return Md5Hex.toHex(md.digest())
    }
}
