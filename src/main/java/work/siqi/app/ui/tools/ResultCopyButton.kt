/*
 * Shows an icon button that copies one converted result. The handler is remembered per formatted
 * value, unit, context and callback, so recomposition reuses it until one of these changes.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.UnitItem

@Composable
internal fun resultCopyButton(
    formatted: String,
    target: UnitItem,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    IconButton(
        onClick = remember(formatted, target, context, onShowMessage) {
            CopyResultAction(formatted, target, context, onShowMessage)
        },
        content = UnitConverterContents.resultCopyIcon,
    )
}
