/*
 * Renders one permission check in a lazy list. The item at the given index becomes a list row with
 * its title, description and status label, plus a click action. The action is remembered and
 * rebuilt when the item, context, item scope, onShowMessage or onOpenDev changes. Unlike the app
 * and storage rows, the action also receives the item scope, so a change of scope can rebuild it
 * as well.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.data.system.AppPermissionCheckItem
import work.siqi.app.ui.theme.SiqiListRow

// Lazy list item for one permission check.
class PermissionItemContent(
    private val items: List<AppPermissionCheckItem>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val onOpenDev: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val title = item.title
        val description = item.description
        val statusLabel = item.statusLabel

        // The action is rebuilt on any input change, or when nothing is remembered yet.
        val onClick = remember(item, context, itemScope, onShowMessage, onOpenDev) {
            PermissionAction(
                perm = item,
                context = context,
                scope = itemScope,
                onShowMessage = onShowMessage,
                onOpenDev = onOpenDev
            )
        }
        SiqiListRow(
            title = title,
            description = description,
            trailingText = statusLabel,
            showChevron = true,
            onClick = onClick,
        )
    }
}
