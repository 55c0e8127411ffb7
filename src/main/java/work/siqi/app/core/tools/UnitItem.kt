package work.siqi.app.core.tools

/** 单个可换算单位；[toBaseFactor] 表示 1 当前单位折合为同类基准单位的量（线性类别）。 */
data class UnitItem(
    val id: String,
    val category: UnitCategory,
    val name: String,
    val symbol: String,
    val toBaseFactor: Double = 1.0,
)
