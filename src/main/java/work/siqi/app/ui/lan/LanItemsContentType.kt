/*
 * Maps a list index to a content type by passing the item at that index to contentType; an index
 * outside items throws from List.get.
 */
package work.siqi.app.ui.lan

class LanItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
