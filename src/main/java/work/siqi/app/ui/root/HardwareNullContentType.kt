/*
 * A content-type function for hardware list items that always returns null, giving one shared
 * type.
 */
package work.siqi.app.ui.root

internal object HardwareNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
