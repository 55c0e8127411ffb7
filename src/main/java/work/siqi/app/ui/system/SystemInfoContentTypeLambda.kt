/*
 * Turns an item content-type function into an index-based one, so index i yields
 * contentType(items[i]).
 */
package work.siqi.app.ui.system

/** 按下标取出列表项并交给 contentType 函数计算类型。 */
internal class SystemInfoContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
