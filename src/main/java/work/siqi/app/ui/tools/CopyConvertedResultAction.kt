/*
 * Builds a click handler that copies a formatted result with its unit symbol to the clipboard and
 * reports it through onShowMessage.
 */
package work.siqi.app.ui.tools

import android.content.Context
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.UnitItem

internal fun CopyResultAction(
    formatted: String,
    target: UnitItem,
    context: Context,
    onShowMessage: (String) -> Unit,
): () -> Unit = {
    // "—" stands for a missing value, so there is nothing to copy
    if (formatted != "—") {
        // For example, 2.5 with symbol km is copied as 2.5 km.
        val s = "$formatted ${target.symbol}"
        AndroidUiHelper.copyToClipboard(context, "换算结果", s)
        onShowMessage("已复制：$s")
    }
}
