/*
 * Turns an item-based key function into an index-based one by reading items[index] and passing it
 * on. An out-of-range index throws.
 */
package work.siqi.app.ui.root

import work.siqi.app.domain.model.RootAuditLog

internal class AuditLogItemKey(private val key: (Any) -> Any, private val items: List<RootAuditLog>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
