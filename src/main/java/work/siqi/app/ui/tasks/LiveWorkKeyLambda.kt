/*
 * Adapts a per-item key function into an index lookup over a captured list.
 */
package work.siqi.app.ui.tasks

// 按下标取列表元素的 key。
class LiveWorkKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
