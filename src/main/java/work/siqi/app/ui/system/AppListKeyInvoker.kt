/*
 * Maps an index to the key of the item there; indices out of range throw.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.InstalledAppInfo

class AppListKeyInvoker(
    private val key: (InstalledAppInfo) -> Any,
    private val items: List<InstalledAppInfo>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items.get(index))
}
