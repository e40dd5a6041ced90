/*
 * Parcelable pair of flags, each written as one byte and read back in the same order.
 */
package com.xd.intl.web.bean

import android.os.Parcel
import android.os.Parcelable

data class Online(val enable: Boolean, val onlineUrl: Boolean) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (enable) 1 else 0)
        parcel.writeByte(if (onlineUrl) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Online> = object : Parcelable.Creator<Online> {
            override fun createFromParcel(parcel: Parcel): Online {
                // Arguments evaluate left to right, so the first byte becomes enable, as
                // writeToParcel wrote it; any non-zero byte reads as true.
                return Online(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())
            }

            override fun newArray(size: Int): Array<Online?> {
                return arrayOfNulls(size)
            }
        }
    }
}
