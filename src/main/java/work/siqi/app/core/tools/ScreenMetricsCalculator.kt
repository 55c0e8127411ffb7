/*
 * Pure arithmetic for dp, px and sp conversion, plus labels for width buckets and density buckets.
 */
package work.siqi.app.core.tools

/**
 * 无 Android 依赖的 dp/px/sp 与分组换算。
 */
object ScreenMetricsCalculator {

    /** density = dpi / 160 */
    fun densityFromDpi(dpi: Int): Float = dpi / 160f

    fun dpToPx(dp: Double, density: Float): Double = dp * density
    /**
     * A zero or negative density returns 0.0 instead of dividing.
     */
    fun pxToDp(px: Double, density: Float): Double = if (density <= 0f) 0.0 else px / density

    fun spToPx(sp: Double, scaledDensity: Float): Double = sp * scaledDensity
    fun pxToSp(px: Double, scaledDensity: Float): Double =
        if (scaledDensity <= 0f) 0.0 else px / scaledDensity

    /**
     * Upper bounds are exclusive: 599.9 is Compact, 600 is Medium, and 840 is Expanded.
     */
    fun classifyWidthBucket(widthDp: Float): String = when {
        widthDp < 600f -> "Compact 手机 (<600dp)"
        widthDp < 840f -> "Medium 折叠屏/小平板 (600-839dp)"
        else -> "Expanded 平板/宽屏 (≥840dp)"
    }

    /**
     * Upper bounds are inclusive: 160 is mdpi while 161 falls into hdpi.
     */
    fun classifyDensityBucket(dpi: Int): String = when {
        dpi <= 120 -> "ldpi (~120 dpi)"
        dpi <= 160 -> "mdpi (~160 dpi)"
        dpi <= 240 -> "hdpi (~240 dpi)"
        dpi <= 320 -> "xhdpi (~320 dpi)"
        dpi <= 480 -> "xxhdpi (~480 dpi)"
        dpi <= 640 -> "xxxhdpi (~640 dpi)"
        else -> "ultra-high (${dpi} dpi)"
    }
}
