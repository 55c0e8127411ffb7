/*
 * Gives the content type of the element at an index in the captured list.
 */
package work.siqi.app.ui.tasks

class TaskContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
