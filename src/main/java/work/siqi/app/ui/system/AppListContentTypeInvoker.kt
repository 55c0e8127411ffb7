/*
 * Maps an index to the content type of the item there, which may be null; indices out of range
 * throw.
 */
package work.siqi.app.ui.system

import work.siqi.app.data.system.InstalledAppInfo

class AppListContentTypeInvoker(
    private val contentType: (InstalledAppInfo) -> Any?,
    private val items: List<InstalledAppInfo>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
