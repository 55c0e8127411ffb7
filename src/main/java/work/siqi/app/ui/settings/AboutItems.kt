/*
 * Renders the security and version section: a header, a key-rotation row, a version row and bottom
 * spacing. Both rows report through onShowMessage. The rotation row passes that callback on to
 * rotateApiKeyEncryption, and the version row calls it directly with a fixed string.
 */
package work.siqi.app.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Security
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
internal fun LazyItemScope.AboutItems(viewModel: SettingsViewModel, onShowMessage: (String) -> Unit) {
    Spacer(Modifier.height(6.dp))
    SiqiSectionHeader(title = "安全与版本信息")
    // The badge text and highlight are constants, not read from any state. Each tap starts a
    // rotation, with no confirmation in this code.
    SiqiListRow(
        title = "Android Keystore AES/GCM 密钥轮换",
        description = "立即生成新版本密钥并重加密 Room 中保存的全部 API Key 密文",
        icon = Icons.Outlined.Security,
        badge = "已启用",
        badgeHighlighted = true,
        onClick = { viewModel.rotateApiKeyEncryption(onShowMessage) }
    )
    // Last row of the section, so no divider below it
    SiqiListRow(
        title = "思祈.Work 版本信息",
        description = "v1.0.0 (5) · 包名 work.siqi.app",
        showDivider = false,
        onClick = { onShowMessage("当前运行思祈.Work 1.0.0") }
    )
    // Extra space after the last section before the end of the list.
    Spacer(Modifier.height(20.dp))
}
