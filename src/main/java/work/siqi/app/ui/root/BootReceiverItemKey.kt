/*
 * Turns an item-based key function into an index-based one for the boot receiver list by applying
 * key to items[index].
 */
package work.siqi.app.ui.root

import work.siqi.app.core.root.BootReceiverInfo

internal class BootReceiverItemKey(
    private val key: (Any) -> Any,
    private val items: List<BootReceiverInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
