/*
 * A stateless singleton that maps every item to a null content type.
 */
package work.siqi.app.ui.tasks

object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
