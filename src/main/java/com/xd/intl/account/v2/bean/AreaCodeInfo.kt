package com.xd.intl.account.v2.bean

/**
 * One region of the phone area selector: its region code, the name shown, the area code shown
 * (e.g. "+86"), and whether it is the current choice.
 */
data class AreaCodeInfo(
    val region: String?,
    val regionName: String?,
    val areaCodeName: String?,
    var isSelected: Boolean = false
)
