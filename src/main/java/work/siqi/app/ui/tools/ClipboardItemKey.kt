/*
 * Maps a list index to a key by applying key to the item at that index.
 */
package work.siqi.app.ui.tools

import work.siqi.app.domain.model.ClipboardHistoryItem

// 列表项 key 生成器。
internal class ClipboardItemKey(
    val key: (ClipboardHistoryItem) -> Any,
    val items: List<ClipboardHistoryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
