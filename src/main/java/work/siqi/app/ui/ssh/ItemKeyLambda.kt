/*
 * Adapts a per-item key function to list indexes via items[index].
 */
package work.siqi.app.ui.ssh

private class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
