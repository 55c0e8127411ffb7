/*
 * Turns an item-based content-type function into an index-based one for the boot receiver list by
 * applying contentType to items[index].
 */
package work.siqi.app.ui.root

import work.siqi.app.core.root.BootReceiverInfo

internal class BootReceiverContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<BootReceiverInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
