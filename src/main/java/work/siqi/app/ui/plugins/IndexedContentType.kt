/*
 * Turns an item content-type function into an index lookup over the captured list; null results
 * pass through.
 */
package work.siqi.app.ui.plugins

// LazyColumn 项 contentType 生成器：按索引取 items[i]。
private class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
