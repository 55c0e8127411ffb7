/*
 * Adapts a per-item key function to an index: it looks up items[index], so the index must be in
 * range.
 */
package work.siqi.app.ui.files

import work.siqi.app.data.files.ManagedFileItem

class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<ManagedFileItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
