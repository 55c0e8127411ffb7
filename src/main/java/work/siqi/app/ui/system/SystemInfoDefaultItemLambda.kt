/*
 * Supplies null as the content type for every item, whatever is passed.
 */
package work.siqi.app.ui.system

/** items 的默认 contentType：所有项都返回 null。 */
internal object SystemInfoDefaultItemLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
