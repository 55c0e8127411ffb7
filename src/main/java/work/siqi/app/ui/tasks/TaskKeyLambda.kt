/*
 * Wraps an item key function for index lookup, and an out-of-range index throws.
 */
package work.siqi.app.ui.tasks

// 按下标取列表元素的 key。
class TaskKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
