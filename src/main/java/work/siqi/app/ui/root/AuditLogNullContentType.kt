/*
 * A content-type function for audit log items that always returns null, so every row shares one
 * content type.
 */
package work.siqi.app.ui.root

internal object AuditLogNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
