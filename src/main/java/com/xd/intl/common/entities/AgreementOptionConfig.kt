/*
 * Written to a Parcel by hand, with the fields written and read in the same order: key, text, then
 * required.
 */
package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * One option line of the agreement screen: its key, text and whether it must be checked.
 */
data class AgreementOptionConfig(
    val key: String?,
    val text: String?,
    val required: Boolean
) : Parcelable {
    /**
     * Must read in the order writeToParcel writes; required comes back true for any non-zero byte.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(text)
        parcel.writeByte(if (required) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AgreementOptionConfig> {
        override fun createFromParcel(parcel: Parcel): AgreementOptionConfig = AgreementOptionConfig(parcel)
        /**
         * The array slots start null.
         */
        override fun newArray(size: Int): Array<AgreementOptionConfig?> = arrayOfNulls(size)
    }
}
