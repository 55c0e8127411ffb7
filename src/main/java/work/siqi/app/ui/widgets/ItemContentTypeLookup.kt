/*
 * Turns a per-item content-type function into a per-index lookup; an index outside items throws.
 */
package work.siqi.app.ui.widgets

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
