/*
 * Wraps copying one history entry's content to the system clipboard as a no-argument callback. A
 * confirmation message is then sent through the message callback.
 */
package work.siqi.app.ui.tools

import android.content.Context
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.ClipboardHistoryItem

internal class CopyItemAction(
    private val context: Context,
    private val item: ClipboardHistoryItem,
    private val onShowMessage: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        AndroidUiHelper.copyToClipboard(context, "剪贴板历史", item.content)
        onShowMessage("已复制到剪贴板")
    }
}
