/*
 * Fills the home screen's engine panel: the model the next chat will use, its provider and
 * readiness, the number of configured cloud providers, and buttons to start a chat or manage
 * providers. Every value is read from state.value, so a new HomeUiState redraws the panel.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens

internal data class HomeScreenPanelItemPanelContent(
    private val state: State<HomeUiState>,
    private val viewModel: HomeViewModel,
    private val onOpenChat: (String) -> Unit,
    private val onShowMessage: (String) -> Unit,
    private val onOpenProviders: () -> Unit
) {
    @Composable
    operator fun invoke() {
        val provider = state.value.activeProvider
        val model = state.value.activeModel
        // Ready means the provider can chat now: enabled, and simulated or holding a key.
        val ready = provider != null && model != null && provider.isReadyForChat
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Outlined.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "AI 引擎状态",
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f)
                )
                SiqiStatusTag(
                    text = when {
                        !ready -> "待配置"
                        provider!!.isSimulated -> "本地模拟"
                        else -> "已就绪"
                    },
                    containerColor = if (ready) {
                        SiqiThemeTokens.semanticColors.success
                    } else {
                        SiqiThemeTokens.semanticColors.warning
                    }
                )
            }
            Text(
                text = if (provider != null && model != null) {
                    "默认模型：${model.displayName}（${provider.name} · 上下文 ${model.contextWindowLabel()}）"
                } else {
                    "尚未找到可用模型，请先配置供应商或切换至本地模拟"
                },
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = "已配置 ${state.value.configuredProviderCount} 个云端供应商 · ${state.value.projectCount} 个项目空间",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.createNewSession(onOpenChat, onShowMessage) }) {
                    Text("开始新对话")
                }
                OutlinedButton(onClick = onOpenProviders) {
                    Text("管理供应商")
                }
            }
        }
    }
}
