/*
 * A parcelable role with its server id, role id and name, plus a helper that keeps only its
 * non-empty fields as query parameters; e.g. only serverId "1" set gives {serverId=1}, and none
 * set gives null.
 */
package com.xd.intl.account.v2.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The game role the user center is opened for.
 */
class RoleInfo(val serverId: String?, val roleId: String?, val roleName: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serverId)
        dest.writeString(roleId)
        dest.writeString(roleName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RoleInfo> {
        /**
         * Reads in the exact order writeToParcel writes; reordering either side swaps the fields.
         */
        override fun createFromParcel(source: Parcel): RoleInfo =
            RoleInfo(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<RoleInfo?> = arrayOfNulls(size)
    }
}

/**
 * The role's set fields as page query parameters; null when none is set.
 */
fun toQueryParameterMap(roleInfo: RoleInfo): Map<String, String>? =
    mapOf("serverId" to roleInfo.serverId, "roleId" to roleInfo.roleId, "roleName" to roleInfo.roleName)
        .filterValues { !it.isNullOrEmpty() }
        .mapValues { it.value!! }
        .ifEmpty { null }
