/*
 * Turns a per-unit content-type function into an index lookup over items.
 */
package work.siqi.app.ui.tools

import work.siqi.app.core.tools.UnitItem

private class UnitItemContentType(
    private val contentType: (UnitItem) -> Any?,
    private val items: List<UnitItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
