/*
 * Shows a section header whose title counts the given list, so an empty list shows a count of zero
 * apps.
 */
package work.siqi.app.ui.system

import androidx.compose.runtime.Composable
import work.siqi.app.data.system.InstalledAppInfo
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
internal fun SystemAppCountHeader(filteredApps: List<InstalledAppInfo>) {
    SiqiSectionHeader(
        title = "共 ${filteredApps.size} 个应用",
    )
}
