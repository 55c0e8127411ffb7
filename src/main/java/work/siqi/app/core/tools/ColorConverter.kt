/*
 * Parses hex color text (#RGB, #ARGB, #RRGGBB or #AARRGGBB, the leading # optional) into an
 * RgbaColor. Short forms repeat each digit, so #F80 reads as #FF8800.
 */
package work.siqi.app.core.tools

internal object ColorConverter {

    /** 解析失败（长度或字符非法）时返回 null。 */
    fun parseHex(input: String): RgbaColor? {
        val hex = input.trim().removePrefix("#")
        if (hex.isEmpty() || hex.any { Character.digit(it, 16) < 0 }) return null
        val full = when (hex.length) {
            3 -> "FF" + hex.map { "$it$it" }.joinToString("")
            4 -> hex.map { "$it$it" }.joinToString("")
            6 -> "FF$hex"
            8 -> hex
            else -> return null
        }
        val argb = full.toLong(16)
        return RgbaColor(
            red = ((argb shr 16) and 0xFF).toInt(),
            green = ((argb shr 8) and 0xFF).toInt(),
            blue = (argb and 0xFF).toInt(),
            alpha = ((argb shr 24) and 0xFF).toInt(),
        )
    }
}
