package work.siqi.app.data.system

import kotlinx.serialization.Serializable

/**
 * 屏幕信息快照。
 *
 * - density: 逻辑像素（dp）与物理像素（px）的比值
 * - xdpi/ydpi: 物理 DPI（不等于 densityDpi）
 * - densityDpi: Android 标准档位（120/240/320/480...），[densityBucket] 是它对应的分桶名称
 * - widthPx/heightPx: 屏幕像素尺寸
 * - widthDp/heightDp: 屏幕 dp 尺寸
 * - refreshRateHz: 刷新率
 */
@Serializable
data class ScreenInfoSnapshot(
    val widthPx: Int,
    val heightPx: Int,
    val widthDp: Float,
    val heightDp: Float,
    val density: Float,
    val scaledDensity: Float,
    val densityDpi: Int,
    val densityBucket: String,
    val refreshRateHz: Float,
    val xdpi: Float,
    val ydpi: Float,
)
