/*
 * Turns a per-item content-type function into one taking an index; an index outside items throws.
 */
package work.siqi.app.ui.tools

class ItemContentTypeMapper(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
