/*
 * Turns an (index, item) key function into a key lookup by index alone.
 */
package work.siqi.app.ui.tools

class TimerItemKey(
    private val key: (index: Int, id: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
