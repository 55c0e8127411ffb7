/*
 * Turns a per-unit key function into an index lookup over items.
 */
package work.siqi.app.ui.tools

import work.siqi.app.core.tools.UnitItem

private class UnitItemKey(
    private val key: (UnitItem) -> Any,
    private val items: List<UnitItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
