/*
 * Builds the whole-row click handler. It copies the same text as the copy button: the value, a
 * space, then the unit symbol.
 */
package work.siqi.app.ui.tools

import android.content.Context
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.UnitItem

internal fun CopyResultClickAction(
    formatted: String,
    target: UnitItem,
    context: Context,
    onShowMessage: (String) -> Unit,
): () -> Unit = {
    // "—" stands for a missing value, so there is nothing to copy
    if (formatted != "—") {
        val s = "$formatted ${target.symbol}"
        AndroidUiHelper.copyToClipboard(context, "换算结果", s)
        onShowMessage("已复制：$s")
    }
}
