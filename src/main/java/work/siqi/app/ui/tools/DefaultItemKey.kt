/*
 * A function object that returns null for any value, so no item gets a content type.
 */
package work.siqi.app.ui.tools

// 默认的列表项 contentType：始终为 null。
private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
