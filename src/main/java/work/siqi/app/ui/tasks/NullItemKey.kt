/*
 * A stateless singleton, usable wherever an item-to-key function is expected.
 */
package work.siqi.app.ui.tasks

// 对任意元素都返回 null。
object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
