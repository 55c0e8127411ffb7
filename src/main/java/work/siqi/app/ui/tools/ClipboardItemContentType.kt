/*
 * Maps a list index to a content type by applying contentType to the item at that index, which
 * must lie within items.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.ClipboardHistoryItem

// 列表项 contentType 生成器。
internal class ClipboardItemContentType(
    val contentType: (ClipboardHistoryItem) -> Any?,
    val items: List<ClipboardHistoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
