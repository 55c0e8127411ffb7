/*
 * Maps a list index to a content type by passing the item at that index to contentType; an index
 * outside items throws from List.get.
 */
package work.siqi.app.ui.lan

import kotlin.jvm.internal.Lambda

class LanItemsContentType : Lambda<Any?>, Function1<Int, Any?> {
    private val contentType: (Any?) -> Any?
    private val items: List<Any?>

    constructor(contentType: (Any?) -> Any?, items: List<Any?>) : super(1) {
        this.contentType = contentType
        this.items = items
    }

    override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
