/*
 * Works the same way for content types: it returns contentType of items[index], which throws for
 * an out-of-range index.
 */
package work.siqi.app.ui.files

import work.siqi.app.data.files.ManagedFileItem

class ItemContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<ManagedFileItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
