/*
 * Adapts a per-item key function to a lookup by list index.
 */
package work.siqi.app.ui.system

private class ItemKeyProvider(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
