/*
 * Item mapper that ignores its argument and always returns null.
 */
package work.siqi.app.ui.lan

object LanItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
