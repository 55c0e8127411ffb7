/*
 * Maps a list index to that item's content type via the given function.
 */
package work.siqi.app.ui.dev

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
