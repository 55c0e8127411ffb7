/*
 * An index-based content-type adapter for the hardware list that applies contentType to
 * items[index].
 */
package work.siqi.app.ui.root

internal class HardwareContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
