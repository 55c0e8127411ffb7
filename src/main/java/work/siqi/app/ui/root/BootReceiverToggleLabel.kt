/*
 * The button label names the action the toggle will take, so an enabled receiver shows 禁用
 * (disable) and a disabled one shows 启用 (enable).
 */
package work.siqi.app.ui.root

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import work.siqi.app.core.root.BootReceiverInfo

internal class BootReceiverToggleLabel(private val item: BootReceiverInfo) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (item.isEnabled) "禁用" else "启用")
    }
}
