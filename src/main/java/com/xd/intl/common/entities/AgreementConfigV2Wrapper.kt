/*
 * Holds agreement dialog texts and options as a Parcelable, so they can be passed through Android
 * Parcels. writeToParcel writes seven strings and then the option list, and the Parcel constructor
 * reads them back in that order.
 */
package com.xd.intl.common.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * AgreementConfigV2 Parcel 包装器
 * 保留 AgreementConfigV2（internal）原有的可空性
 */
internal data class AgreementConfigV2Wrapper(
    val region: String?,
    val title: String?,
    val summary: String?,
    val prompt: String?,
    val agree: String?,
    val disagree: String?,
    val allOptionsText: String?,
    val options: List<AgreementOptionConfig>?
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly, or values land in the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(AgreementOptionConfig.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(region)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(prompt)
        parcel.writeString(agree)
        parcel.writeString(disagree)
        parcel.writeString(allOptionsText)
        // A null list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(options)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AgreementConfigV2Wrapper> {
        override fun createFromParcel(parcel: Parcel): AgreementConfigV2Wrapper {
            return AgreementConfigV2Wrapper(parcel)
        }

        override fun newArray(size: Int): Array<AgreementConfigV2Wrapper?> {
            return arrayOfNulls(size)
        }
    }
}
