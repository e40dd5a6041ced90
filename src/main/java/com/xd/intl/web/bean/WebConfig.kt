/*
 * Parcelable description of a versioned download: name, version, md5, URL, a force-update flag and
 * an optional Online. writeToParcel and createFromParcel must keep the same field order, since the
 * parcel carries values only and no field names.
 */
package com.xd.intl.web.bean

import android.os.Parcel
import android.os.Parcelable

data class WebConfig(
    val name: String,
    val version: String,
    val md5: String,
    val downloadUrl: String,
    val forceUpdate: Boolean = true,
    val online: Online?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(version)
        parcel.writeString(md5)
        parcel.writeString(downloadUrl)
        parcel.writeByte(if (forceUpdate) 1 else 0)
        // writeParcelable also handles null, so a missing online is written and read back as null.
        parcel.writeParcelable(online, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebConfig> = object : Parcelable.Creator<WebConfig> {
            override fun createFromParcel(parcel: Parcel): WebConfig {
                return WebConfig(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readByte() != 0.toByte(),
                    parcel.readParcelable(Online::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<WebConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
