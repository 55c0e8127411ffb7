/*
 * Turns an item-based content-type function into an index-based one for the audit log list by
 * passing items[index] to contentType.
 */
package work.siqi.app.ui.root

import work.siqi.app.domain.model.RootAuditLog

internal class AuditLogContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<RootAuditLog>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
