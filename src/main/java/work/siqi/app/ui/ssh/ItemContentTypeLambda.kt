/*
 * Adapts a per-item content-type function to list indexes by looking up items[index].
 */
package work.siqi.app.ui.ssh

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
