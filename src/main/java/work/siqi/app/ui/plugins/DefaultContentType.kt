/*
 * Content-type function that returns null for every item, whatever its value.
 */
package work.siqi.app.ui.plugins

/**
 * 默认内容类型计算：所有项返回 null。
 */
internal object DefaultContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
