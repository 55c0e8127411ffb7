/*
 * Holds four channels, each checked to lie in 0..255 at construction, and packs them into one ARGB
 * Long.
 */
package work.siqi.app.core.tools

/**
 * 纯 0..255 与 [Long] ARGB 的转换。
 */
internal data class RgbaColor(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Int = 255
) {
    init {
        require(red in 0..255) { "R 通道超出 0..255" }
        require(green in 0..255) { "G 通道超出 0..255" }
        require(blue in 0..255) { "B 通道超出 0..255" }
        require(alpha in 0..255) { "A 通道超出 0..255" }
    }

    /**
     * Alpha fills bits 24-31, then red, green and blue; for example (1, 2, 3, 255) gives
     * 0xFF010203.
     */
    fun toArgbLong(): Long =
        ((alpha.toLong() and 0xFFL) shl 24) or
            ((red.toLong() and 0xFFL) shl 16) or
            ((green.toLong() and 0xFFL) shl 8) or
            (blue.toLong() and 0xFFL)
}
