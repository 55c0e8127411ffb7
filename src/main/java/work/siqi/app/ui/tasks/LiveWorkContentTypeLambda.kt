/*
 * Maps an index to its list element's content type through the item-based function.
 */
package work.siqi.app.ui.tasks

class LiveWorkContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
