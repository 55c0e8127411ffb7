/*
 * Adapts a per-item key function into an index-based one by looking up items[index] first.
 */
package work.siqi.app.ui.tools

class ItemKeyMapper(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
