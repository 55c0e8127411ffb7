/*
 * Adapts a per-item key function to the index-based key lambda that lazy lists expect.
 */
package work.siqi.app.ui.system

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
