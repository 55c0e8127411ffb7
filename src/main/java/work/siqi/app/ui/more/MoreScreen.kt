/*
 * Renders a scrollable menu of navigation entries from the view model, grouped under section
 * headers by category. Each time the entries flow emits, the list is regrouped and redrawn.
 * Tapping a row hands its route string back through onNavigateToRoute, so this screen does no
 * navigation itself. Icons are picked locally from the route rather than supplied by the entries.
 */
package work.siqi.app.ui.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.BuildCircle
import androidx.compose.material.icons.outlined.CloudQueue
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.FolderSpecial
import androidx.compose.material.icons.outlined.Lan
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material.icons.outlined.Widgets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun MoreScreen(
    onNavigateToRoute: (String) -> Unit,
    model: MoreViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val entries by model.entries.collectAsStateWithLifecycle()
    // groupBy keeps categories in the order they first appear and keeps each entry's original
    // order, so categories A, B, A yield section A with two rows, then section B.
    val grouped = entries.groupBy { it.category }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "更多模块",
            subtitle = "工程工具、自动化扩展与全局设置"
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            grouped.forEach { (category, items) ->
                item(key = "header_$category") {
                    SiqiSectionHeader(title = category)
                }
                // LazyColumn keys must be unique across the whole list, so a route may appear only
                // once across all categories; header keys carry a prefix to keep them apart from
                // plain route keys.
                items(
                    items = items,
                    key = { it.route }
                ) { entry ->
                    SiqiListRow(
                        title = entry.title,
                        subtitle = entry.description,
                        leadingIcon = iconForRoute(entry.route),
                        badgeText = entry.badge,
                        showChevron = true,
                        onClick = { onNavigateToRoute(entry.route) }
                    )
                }
            }
        }
    }
}

/**
 * Unknown routes fall back to the same icon as "plugins" instead of failing.
 */
private fun iconForRoute(route: String): ImageVector = when (route) {
    "projects" -> Icons.Outlined.FolderSpecial
    "providers" -> Icons.Outlined.CloudQueue
    "plugins" -> Icons.Outlined.Extension
    "tool-calling" -> Icons.Outlined.BuildCircle
    "dev" -> Icons.Outlined.Code
    "lan" -> Icons.Outlined.Lan
    "ssh" -> Icons.Outlined.Terminal
    "root" -> Icons.Outlined.AdminPanelSettings
    "workflow" -> Icons.Outlined.AccountTree
    "tasks" -> Icons.Outlined.TaskAlt
    "widgets" -> Icons.Outlined.Widgets
    "settings" -> Icons.Outlined.Settings
    else -> Icons.Outlined.Extension
}
