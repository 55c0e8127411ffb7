/*
 * Renders one settings section as a header and four toggle rows, each tied to one boolean in
 * AppSettings. Each row has two input paths into the same view model setter: the Switch passes its
 * new value, and a tap on the row passes the negation of the current settings value. The rows keep
 * no local state, so a change shows only after the caller recomposes with updated settings.
 */
package work.siqi.app.ui.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardReturn
import androidx.compose.material.icons.outlined.CloudQueue
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.domain.model.AppSettings
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader

/**
 * The LazyItemScope receiver means this is called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ChatPreferenceItems(viewModel: SettingsViewModel, settings: AppSettings) {
    Spacer(Modifier.height(6.dp))
    SiqiSectionHeader(title = "对话与交互偏好")
    // A row tap negates the value captured at composition. If streamResponseEnabled is false, two
    // taps before settings refresh both send true.
    SiqiListRow(
        title = "启用 SSE 流式输出",
        description = "逐 token 实时渲染并支持随时点击停止生成",
        icon = Icons.Outlined.CloudQueue,
        trailing = { Switch(checked = settings.streamResponseEnabled, onCheckedChange = viewModel::setStreamResponse) },
        onClick = { viewModel.setStreamResponse(!settings.streamResponseEnabled) }
    )
    // The 80% and six-message figures exist only in the label text; this row passes only the
    // boolean.
    SiqiListRow(
        title = "超 80% 阈值自动压缩长上下文",
        description = "保留系统提示词与最近 6 条消息，原文自动备份可撤销",
        icon = Icons.Outlined.Compress,
        trailing = { Switch(checked = settings.autoCompressContext, onCheckedChange = viewModel::setAutoCompressContext) },
        onClick = { viewModel.setAutoCompressContext(!settings.autoCompressContext) }
    )
    SiqiListRow(
        title = "按 Enter 键直接发送消息",
        description = "关闭时 Enter 用于换行，开启时 Enter 发送 / Shift+Enter 换行",
        icon = Icons.AutoMirrored.Outlined.KeyboardReturn,
        trailing = { Switch(checked = settings.enterToSend, onCheckedChange = viewModel::setEnterToSend) },
        onClick = { viewModel.setEnterToSend(!settings.enterToSend) }
    )
    // Last row of the section, so no divider below it
    SiqiListRow(
        title = "紧凑专业信息密度",
        description = "遵循小字号、低留白、无毛玻璃与无卡片堆叠规范",
        icon = Icons.Outlined.Palette,
        showDivider = false,
        trailing = { Switch(checked = settings.compactDensity, onCheckedChange = viewModel::setCompactDensity) },
        onClick = { viewModel.setCompactDensity(!settings.compactDensity) }
    )
}
