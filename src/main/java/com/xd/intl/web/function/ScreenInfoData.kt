/*
 * Holds an orientation plus left, top, right and bottom integers.
 */
package com.xd.intl.web.function

import androidx.annotation.Keep

@Keep
data class ScreenInfoData(
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
