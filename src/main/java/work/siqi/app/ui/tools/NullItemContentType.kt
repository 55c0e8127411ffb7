/*
 * Content-type function that ignores its argument and always returns null.
 */
package work.siqi.app.ui.tools

object NullItemContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
