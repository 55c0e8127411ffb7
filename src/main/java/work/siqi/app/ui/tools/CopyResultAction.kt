/*
 * A click-handler object that copies a history item's result to the clipboard, then reports the
 * copied value through onShowMessage.
 */
package work.siqi.app.ui.tools

import android.content.Context

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.domain.model.CalculatorHistoryItem

internal class CopyResultAction(
    private val context: Context,
    private val item: CalculatorHistoryItem,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        AndroidUiHelper.copyToClipboard(context = context, label = "计算结果", text = item.result)
        onShowMessage("已复制结果：${item.result}")
    }
}
