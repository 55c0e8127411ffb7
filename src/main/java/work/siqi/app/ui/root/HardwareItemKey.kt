/*
 * An index-to-key adapter for the hardware list that applies key to items[index]. The items are
 * untyped Any.
 */
package work.siqi.app.ui.root

internal class HardwareItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
