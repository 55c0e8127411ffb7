/*
 * Draws one provider as a section card: an enable switch, its key status, the last connection test
 * and refresh error, a missing-key notice with a way to the local mock, its models with the default
 * one checked, and the test, refresh, add-model, edit and delete actions. It holds no state; every
 * tap goes to a callback.
 */
package work.siqi.app.ui.providers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.domain.model.ConnectionTestResult
import work.siqi.app.domain.model.ProviderWithModels
import work.siqi.app.ui.theme.SiqiSectionCard
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens

/**
 * onSetDefaultModel receives the model's database id and its display name.
 */
@Composable
internal fun ProviderGroupSection(
    group: ProviderWithModels,
    isTesting: Boolean,
    isRefreshingModels: Boolean,
    testResult: ConnectionTestResult?,
    isFallbackMock: Boolean,
    refreshError: String?,
    onToggleEnabled: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onDeleteProvider: () -> Unit,
    onTestConnection: () -> Unit,
    onRefreshModels: () -> Unit,
    onAddModel: () -> Unit,
    onSetDefaultModel: (String, String) -> Unit,
    onSwitchToLocalMock: () -> Unit,
) {
    val provider = group.provider
    val semantic = SiqiThemeTokens.semanticColors
    SiqiSectionCard(
        title = provider.name,
        subtitle = "${provider.type.displayName} · ${provider.baseUrl}",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        action = {
            Switch(checked = provider.enabled, onCheckedChange = onToggleEnabled)
        },
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            when {
                provider.isSimulated -> SiqiStatusTag(text = "本地模拟 · 无需 Key")
                provider.hasApiKey -> SiqiStatusTag(text = "Key：${provider.maskedApiKey}", containerColor = semantic.success)
                else -> SiqiStatusTag(text = "未配置 API Key", containerColor = semantic.warning)
            }
            SiqiStatusTag(text = if (provider.isReadyForChat) "可用于对话" else "不可用")
        }

        testResult?.let { result ->
            Text(
                text = (if (result.success) "连接正常" else "连接失败") +
                    " · ${result.latencyMs} ms" +
                    (result.modelCount?.let { " · $it 个模型" } ?: "") +
                    "：${result.message}",
                modifier = Modifier.padding(top = 6.dp),
                style = MaterialTheme.typography.bodySmall,
                color = if (result.success) semantic.success else MaterialTheme.colorScheme.error,
            )
        }
        refreshError?.let { error ->
            Text(
                text = "刷新模型失败：$error",
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        if (isFallbackMock) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.tertiaryContainer,
                contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
            ) {
                Row(
                    modifier = Modifier.padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "尚未配置 API Key，无法拉取真实模型列表",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    TextButton(onClick = onSwitchToLocalMock) { Text("用模拟模型测试") }
                }
            }
        }

        Spacer(Modifier.height(4.dp))
        if (group.models.isEmpty()) {
            Text(
                text = "暂无模型，可刷新模型列表或手动添加",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        group.models.forEach { model ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSetDefaultModel(model.id, model.displayName) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = model.isDefault,
                    onClick = { onSetDefaultModel(model.id, model.displayName) },
                )
                Column(modifier = Modifier.weight(1f)) {
                    Text(model.displayName, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        text = "${model.modelId} · 上下文 ${model.contextWindowLabel()}" +
                            if (model.supportsStreaming) " · 流式" else "",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (model.isDefault) {
                    SiqiStatusTag(text = "默认")
                }
            }
        }

        Row(
            modifier = Modifier.padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(onClick = onTestConnection, enabled = !isTesting) {
                TestConnectionButtonContent(isTesting = isTesting)
            }
            OutlinedButton(onClick = onRefreshModels, enabled = !isRefreshingModels) {
                RefreshModelsButtonContent(isRefreshing = isRefreshingModels)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onAddModel) {
                Icon(Icons.Outlined.Add, contentDescription = null)
                Text("添加模型", modifier = Modifier.padding(start = 4.dp))
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onEdit) {
                Icon(Icons.Outlined.Edit, contentDescription = "编辑供应商")
            }
            IconButton(onClick = onDeleteProvider) {
                Icon(
                    Icons.Outlined.Delete,
                    contentDescription = "删除供应商",
                    tint = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
