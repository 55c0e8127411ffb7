/*
 * Draws the header for this app's own permission list. Its details action opens this app's package
 * details, and the click lambda is remembered per context and callback.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
internal fun AppPermissionsHeader(context: Context, onShowMessage: (String) -> Unit) {
    SiqiSectionHeader(
        title = "本应用权限状态（点击跳转系统设置）",
        actionLabel = "应用详情",
        onActionClick =
            remember(context, onShowMessage) {
                { openAppDetails(context, context.packageName, onShowMessage) }
            },
    )
}
