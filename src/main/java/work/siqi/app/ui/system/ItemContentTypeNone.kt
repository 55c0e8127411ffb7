/*
 * Returns null for every item, so no item gets a distinct content type.
 */
package work.siqi.app.ui.system

// Default content type for lazy list items: no type.
object ItemContentTypeNone : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
