/*
 * Rewrites a hex color string so that any alpha comes last, as RGB or RGBA. A leading '#' is
 * ensured first, and the string's length alone picks the case.
 */
package com.xd.intl.web.kit

/**
 * <p>颜色工具类</p>
 */
object ColorUtil {

    /**
     * 颜色的16进制表示将ARGB转换为RGBA
     *
     * @return 返回RGBA颜色
     */
    fun colorString2RgbaFormat(color: String): String {
        // A missing '#' is added first, so 'F0A' and '#F0A' are treated alike, and the length
        // checks below count the '#'.
        val color = if (color.startsWith("#")) color else "#$color"
        if (color.length == 4) { // #RGB,扩展为#RRGGBB
            val r: String = color.substring(1, 2)
            val g: String = color.substring(2, 3)
            val b: String = color.substring(3, 4)
            return "#$r$r$g$g$b$b"
        } else if (color.length == 5) { // #ARGB,扩展为#RRGGBBAA
            val a: String = color.substring(1, 2)
            val r: String = color.substring(2, 3)
            val g: String = color.substring(3, 4)
            val b: String = color.substring(4, 5)
            return "#$r$r$g$g$b$b$a$a"
        } else if (color.length == 7) { // #RRGGBB
            return color
        } else if (color.length == 9) { // #AARRGGBB
            // Two-digit alpha moves to the end: '#80FF00AA' becomes '#FF00AA80'.
            val a: String = color.substring(1, 3)
            val r: String = color.substring(3, 5)
            val g: String = color.substring(5, 7)
            val b: String = color.substring(7, 9)
            return "#$r$g$b$a"
        } else {
            // Any other length is rejected; the characters themselves are never checked as hex
            // digits.
            throw IllegalArgumentException("Unknown color")
        }
    }

}
