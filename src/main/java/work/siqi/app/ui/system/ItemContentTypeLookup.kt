/*
 * Adapts a per-item content type function to an index-based lambda; the index must lie within
 * items.
 */
package work.siqi.app.ui.system

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
