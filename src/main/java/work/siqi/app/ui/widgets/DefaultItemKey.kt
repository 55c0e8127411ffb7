/*
 * Maps every item to a null key, whatever the item is.
 */
package work.siqi.app.ui.widgets

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
