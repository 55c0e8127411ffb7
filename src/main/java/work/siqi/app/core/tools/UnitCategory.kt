/*
 * Enumerates the unit categories, each carrying a Chinese display label.
 */
package work.siqi.app.core.tools

enum class UnitCategory(val label: String) {
    LENGTH("长度"),
    WEIGHT("重量"),
    TEMPERATURE("温度"),
    AREA("面积"),
    VOLUME("体积"),
    SPEED("速度"),
    TIME("时间"),
    DATA_SIZE("数据容量"),
}
