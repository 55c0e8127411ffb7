/*
 * Maps any item, null included, to null, so every item shares one content type.
 */
package work.siqi.app.ui.chat

object NullItemContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
