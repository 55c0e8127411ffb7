package work.siqi.app.core.tools

/** HSL 颜色。 */
data class HslColor(
    val hue: Float,
    val saturation: Float,
    val lightness: Float,
)
