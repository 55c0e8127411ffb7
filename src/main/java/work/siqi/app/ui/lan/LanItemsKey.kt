/*
 * Turns a list index into a key by applying key to that item.
 */
package work.siqi.app.ui.lan

class LanItemsKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
