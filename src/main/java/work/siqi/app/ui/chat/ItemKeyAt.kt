/*
 * Looks up the item at an index and returns its key. An out-of-range index throws.
 */
package work.siqi.app.ui.chat

class ItemKeyAt<T>(
    private val key: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
