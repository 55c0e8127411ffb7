/*
 * Ignores its argument and always returns null, even for a null item.
 */
package work.siqi.app.ui.system


// Default content type of the permission list: no item has one.
object PermissionNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
