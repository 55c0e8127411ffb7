/*
 * Looks up the item at an index and returns its content type. An out-of-range index throws.
 */
package work.siqi.app.ui.chat

class ItemContentTypeAt<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
