/*
 * Turns an item key function into an index lookup over the captured list.
 */
package work.siqi.app.ui.plugins

// LazyColumn 项 key 生成器：按索引取 items[i]。
private class IndexedKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(i: Int): Any = key(items[i])
}
