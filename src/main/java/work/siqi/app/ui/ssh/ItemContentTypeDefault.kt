/*
 * Returns null for every item, so all items share one content type.
 */
package work.siqi.app.ui.ssh

private object ItemContentTypeDefault : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
