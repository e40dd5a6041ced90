/*
 * A plain mutable holder; every field starts null until a caller sets it.
 */
package com.xd.intl.common.bean

/**
 * Where the player is: the country code, how it was found ("sim" or "locale") and the time zone.
 */
class XDGRegionInfo {
    var countryCode: String? = null
    var locationInfoType: String? = null
    var timeZone: String? = null
}
