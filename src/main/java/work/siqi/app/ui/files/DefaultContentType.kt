/*
 * Maps every item to null, so all items share one content type.
 */
package work.siqi.app.ui.files

/** Content type used for list items when none is given. */
object DefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
