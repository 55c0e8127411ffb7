/*
 * Ignores its argument and maps every item, including null, to null.
 */
package work.siqi.app.ui.system


// Default content type of the app list: no item has one.
object AppListNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
