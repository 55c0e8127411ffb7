/*
 * A content-type function that returns null for every item.
 */
package work.siqi.app.ui.dev

object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
