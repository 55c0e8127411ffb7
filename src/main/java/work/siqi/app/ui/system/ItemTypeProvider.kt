/*
 * Resolves a list index to its item's content type through contentType.
 */
package work.siqi.app.ui.system

private class ItemTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
