/*
 * Shows "收起原文" (hide the original text) when expanded and "查看原文" (view it) otherwise.
 */
package work.siqi.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 压缩对话框中展开/收起原文按钮的文字
@Composable
internal fun RowScope.CompressionToggleLabel(
    isExpanded: Boolean,
) {
    Text(if (isExpanded) "收起原文" else "查看原文")
}
