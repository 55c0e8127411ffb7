/*
 * Turns an item key function into an index-based one; an out-of-range index throws from List.get.
 */
package work.siqi.app.ui.system

/** 按下标取出列表项并交给 key 函数计算 key。 */
internal class SystemInfoItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
