/*
 * Converts numeric values between units of the same category and formats the results for display.
 * A fixed per-category table of UnitItem entries supplies the units. Callers list them with
 * unitsFor, look one up by id with findUnit or take a starting pair from defaultPair. They then
 * pass two items of one category to convert and hand the resulting Double to formatValue. The
 * object holds no mutable state, so these calls can happen in any order.
 */
package work.siqi.app.core.tools

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * 纯计算单位换算，无 Android 依赖。
 * - 线性单位：按 toBaseFactor 换算
 * - 温度：仿射换算（经摄氏坐标中转）
 * - 既定口径：时间年 = 365 天；数据容量 1 KB = 1000 B，1 KiB = 1024 B
 */
object UnitConverter {

    /**
     * The base units per category are m, kg, m², L, m/s, s and byte, so each factor is the size of
     * one unit in that base; for example the mu entry is 1000/1.5 ≈ 666.67 m². Ids must stay
     * unique within a category because findUnit returns the first match. Temperature entries keep
     * the default factor because convert never reads it for them.
     */
    private val unitsByCategory: Map<UnitCategory, List<UnitItem>> = mapOf(
        UnitCategory.LENGTH to listOf(
            UnitItem("nm", UnitCategory.LENGTH, "纳米", "nm", 1e-9),
            UnitItem("um", UnitCategory.LENGTH, "微米", "μm", 1e-6),
            UnitItem("mm", UnitCategory.LENGTH, "毫米", "mm", 1e-3),
            UnitItem("cm", UnitCategory.LENGTH, "厘米", "cm", 1e-2),
            UnitItem("dm", UnitCategory.LENGTH, "分米", "dm", 1e-1),
            UnitItem("m", UnitCategory.LENGTH, "米", "m", 1.0),
            UnitItem("km", UnitCategory.LENGTH, "千米", "km", 1e3),
            UnitItem("in", UnitCategory.LENGTH, "英寸", "in", 0.0254),
            UnitItem("ft", UnitCategory.LENGTH, "英尺", "ft", 0.3048),
            UnitItem("yd", UnitCategory.LENGTH, "码", "yd", 0.9144),
            UnitItem("mi", UnitCategory.LENGTH, "英里", "mi", 1609.344),
            UnitItem("nmi", UnitCategory.LENGTH, "海里", "nmi", 1852.0),
        ),
        UnitCategory.WEIGHT to listOf(
            UnitItem("mg", UnitCategory.WEIGHT, "毫克", "mg", 1e-6),
            UnitItem("g", UnitCategory.WEIGHT, "克", "g", 1e-3),
            UnitItem("kg", UnitCategory.WEIGHT, "千克", "kg", 1.0),
            UnitItem("t", UnitCategory.WEIGHT, "吨", "t", 1e3),
            UnitItem("jin", UnitCategory.WEIGHT, "市斤", "斤", 0.5),
            UnitItem("oz", UnitCategory.WEIGHT, "盎司", "oz", 0.028349523125),
            UnitItem("lb", UnitCategory.WEIGHT, "磅", "lb", 0.45359237),
        ),
        UnitCategory.TEMPERATURE to listOf(
            UnitItem("c", UnitCategory.TEMPERATURE, "摄氏度", "°C"),
            UnitItem("f", UnitCategory.TEMPERATURE, "华氏度", "°F"),
            UnitItem("k", UnitCategory.TEMPERATURE, "开尔文", "K"),
        ),
        UnitCategory.AREA to listOf(
            UnitItem("mm2", UnitCategory.AREA, "平方毫米", "mm²", 1e-6),
            UnitItem("cm2", UnitCategory.AREA, "平方厘米", "cm²", 1e-4),
            UnitItem("m2", UnitCategory.AREA, "平方米", "m²", 1.0),
            UnitItem("mu", UnitCategory.AREA, "亩", "亩", 1000.0 / 1.5),
            UnitItem("ha", UnitCategory.AREA, "公顷", "ha", 1e4),
            UnitItem("km2", UnitCategory.AREA, "平方千米", "km²", 1e6),
            UnitItem("ft2", UnitCategory.AREA, "平方英尺", "ft²", 0.09290304),
            UnitItem("acre", UnitCategory.AREA, "英亩", "acre", 4046.8564224),
        ),
        UnitCategory.VOLUME to listOf(
            UnitItem("ml", UnitCategory.VOLUME, "毫升", "mL", 1e-3),
            UnitItem("cm3", UnitCategory.VOLUME, "立方厘米", "cm³", 1e-3),
            UnitItem("l", UnitCategory.VOLUME, "升", "L", 1.0),
            UnitItem("m3", UnitCategory.VOLUME, "立方米", "m³", 1e3),
            UnitItem("fl_oz", UnitCategory.VOLUME, "美制液盎司", "fl oz", 0.0295735295625),
            UnitItem("pt", UnitCategory.VOLUME, "美制品脱", "pt", 0.473176473),
            UnitItem("gal", UnitCategory.VOLUME, "美制加仑", "gal", 3.785411784),
        ),
        UnitCategory.SPEED to listOf(
            UnitItem("m_s", UnitCategory.SPEED, "米/秒", "m/s", 1.0),
            UnitItem("km_h", UnitCategory.SPEED, "千米/时", "km/h", 1000.0 / 3600.0),
            UnitItem("mph", UnitCategory.SPEED, "英里/时", "mph", 0.44704),
            UnitItem("kn", UnitCategory.SPEED, "节", "kn", 1852.0 / 3600.0),
            UnitItem("mach", UnitCategory.SPEED, "马赫(标准)", "Ma", 340.29),
        ),
        UnitCategory.TIME to listOf(
            UnitItem("ms", UnitCategory.TIME, "毫秒", "ms", 1e-3),
            UnitItem("s", UnitCategory.TIME, "秒", "s", 1.0),
            UnitItem("min", UnitCategory.TIME, "分钟", "min", 60.0),
            UnitItem("h", UnitCategory.TIME, "小时", "h", 3600.0),
            UnitItem("d", UnitCategory.TIME, "天", "d", 86400.0),
            UnitItem("wk", UnitCategory.TIME, "周", "wk", 604800.0),
            UnitItem("yr", UnitCategory.TIME, "年(365天)", "yr", 365.0 * 86400.0),
        ),
        UnitCategory.DATA_SIZE to listOf(
            UnitItem("bit", UnitCategory.DATA_SIZE, "比特", "b", 1.0 / 8.0),
            UnitItem("byte", UnitCategory.DATA_SIZE, "字节", "B", 1.0),
            UnitItem("kb", UnitCategory.DATA_SIZE, "千字节(SI)", "KB", 1e3),
            UnitItem("mb", UnitCategory.DATA_SIZE, "兆字节(SI)", "MB", 1e6),
            UnitItem("gb", UnitCategory.DATA_SIZE, "吉字节(SI)", "GB", 1e9),
            UnitItem("tb", UnitCategory.DATA_SIZE, "太字节(SI)", "TB", 1e12),
            UnitItem("kib", UnitCategory.DATA_SIZE, "KiB(1024)", "KiB", 1024.0),
            UnitItem("mib", UnitCategory.DATA_SIZE, "MiB(1024²)", "MiB", 1024.0 * 1024.0),
            UnitItem("gib", UnitCategory.DATA_SIZE, "GiB(1024³)", "GiB", 1024.0 * 1024.0 * 1024.0),
            UnitItem(
                "tib", UnitCategory.DATA_SIZE, "TiB(1024⁴)", "TiB",
                1024.0 * 1024.0 * 1024.0 * 1024.0,
            ),
        ),
    )

    /**
     * Returns the category's list in table order, or an empty list if the table has no entry for
     * that category.
     */
    fun unitsFor(category: UnitCategory): List<UnitItem> = unitsByCategory[category].orEmpty()

    /**
     * Returns null when the id is absent from that category; an id that exists only in another
     * category is not found.
     */
    fun findUnit(category: UnitCategory, id: String): UnitItem? =
        unitsByCategory[category]?.firstOrNull { it.id == id }

    /**
     * The when is exhaustive over the enum, so a new category needs a branch here, and every id
     * named must exist in the table or the !! throws NullPointerException.
     */
    fun defaultPair(category: UnitCategory): Pair<UnitItem, UnitItem> = when (category) {
        UnitCategory.LENGTH -> findUnit(category, "m")!! to findUnit(category, "km")!!
        UnitCategory.WEIGHT -> findUnit(category, "kg")!! to findUnit(category, "g")!!
        UnitCategory.TEMPERATURE -> findUnit(category, "c")!! to findUnit(category, "f")!!
        UnitCategory.AREA -> findUnit(category, "m2")!! to findUnit(category, "km2")!!
        UnitCategory.VOLUME -> findUnit(category, "l")!! to findUnit(category, "ml")!!
        UnitCategory.SPEED -> findUnit(category, "km_h")!! to findUnit(category, "m_s")!!
        UnitCategory.TIME -> findUnit(category, "h")!! to findUnit(category, "min")!!
        UnitCategory.DATA_SIZE -> findUnit(category, "gib")!! to findUnit(category, "mib")!!
    }

    /** 将 [value] 从 [from] 换算到 [to]；跨类别抛出 IllegalArgumentException。 */
    fun convert(value: Double, from: UnitItem, to: UnitItem): Double {
        // Rejects mixed categories before any arithmetic, since their factors share no common
        // base.
        require(from.category == to.category) {
            "无法跨类别换算：${from.category.label} -> ${to.category.label}"
        }
        // Identical ids return the input untouched, skipping the multiply and divide that could
        // otherwise add floating-point error.
        if (from.id == to.id) return value
        // Temperature scales have offsets, so a ratio of factors cannot convert them; every item
        // here has factor 1.0, so the linear path would return the value unchanged.
        if (from.category == UnitCategory.TEMPERATURE) {
            // Step one maps the input to Celsius; for example 98.6 °F gives (98.6 − 32) × 5/9,
            // about 37.
            val celsius = when (from.id) {
                "c" -> value
                "f" -> (value - 32.0) * 5.0 / 9.0
                "k" -> value - 273.15
                else -> value
            }
            // Step two maps Celsius to the target, so 37 °C becomes 310.15 K; an unrecognised id
            // on either side is treated as Celsius.
            return when (to.id) {
                "c" -> celsius
                "f" -> celsius * 9.0 / 5.0 + 32.0
                "k" -> celsius + 273.15
                else -> celsius
            }
        }
        // Converts through the base unit: 2 GiB to MiB is 2 × 1073741824 / 1048576 = 2048.
        return value * from.toBaseFactor / to.toBaseFactor
    }

    /** 结果格式化：有效数字 10 位，去尾零。 */
    fun formatValue(value: Double): String {
        // BigDecimal.valueOf rejects NaN and infinities with NumberFormatException, so these
        // return an empty string instead.
        if (value.isNaN() || value.isInfinite()) return ""
        // Keeps ten significant digits, rounding halves away from zero, so 1/3 becomes
        // 0.3333333333; stripping zeros turns 1000.0 into 1E+3, which is why plain output is
        // rebuilt below.
        val bd = BigDecimal.valueOf(value).round(MathContext(10, RoundingMode.HALF_UP))
            .stripTrailingZeros()
        // Zero, including -0.0, prints as a plain 0 whatever its scale.
        if (bd.compareTo(BigDecimal.ZERO) == 0) return "0"
        // 过大/过小用科学记数，其余用普通记数
        val abs = bd.abs()
        // Magnitudes of at least 1e12 or below 1e-6 use toString, so 1e13 prints as 1E+13 and 1e-7
        // as 1E-7.
        return if (abs >= BigDecimal("1e12") || (abs > BigDecimal.ZERO && abs < BigDecimal("1e-6"))) {
            bd.toString()
        } else {
            // toPlainString expands the exponents left by stripping, so 1E+3 prints as 1000.
            bd.toPlainString()
        }
    }
}
