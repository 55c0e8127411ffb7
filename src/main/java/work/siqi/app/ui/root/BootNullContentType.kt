/*
 * A content-type function for boot receiver items that always returns null, so all rows share one
 * type.
 */
package work.siqi.app.ui.root

internal object BootNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
