/*
 * Looks up the permission item at an index and returns its key; indices out of range throw.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.AppPermissionCheckItem

class PermissionKeyInvoker(
    private val key: (AppPermissionCheckItem) -> Any,
    private val items: List<AppPermissionCheckItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
