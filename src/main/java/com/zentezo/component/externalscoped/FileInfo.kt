/*
 * Immutable record of one file (name, folder name, path, media-store uri and length), made
 * Parcelable so it can be passed in Intents or Bundles.
 */
package com.zentezo.component.externalscoped

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 文件信息
 */
class FileInfo(
    /**
     * 文件名
     */
    val name: String?,
    /**
     * 文件夹名
     */
    val bucketName: String?,
    /**
     * 文件路径
     */
    val path: String?,
    /**
     * 媒体查询到该文件对应的uri
     */
    val uri: Uri?,
    /**
     * 文件长度
     */
    val length: Long
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; changing the order on only one
     * side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readLong()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(bucketName)
        parcel.writeString(path)
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(length)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that it becomes the static field the Parcelable contract looks up when
     * rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<FileInfo> {
        override fun createFromParcel(parcel: Parcel): FileInfo {
            return FileInfo(parcel)
        }

        override fun newArray(size: Int): Array<FileInfo?> {
            return arrayOfNulls(size)
        }
    }

}
