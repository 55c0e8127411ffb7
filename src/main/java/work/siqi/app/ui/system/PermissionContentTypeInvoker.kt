/*
 * Looks up the permission item at an index and returns its content type, possibly null; indices
 * out of range throw.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.AppPermissionCheckItem

class PermissionContentTypeInvoker(
    private val contentType: (AppPermissionCheckItem) -> Any?,
    private val items: List<AppPermissionCheckItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
