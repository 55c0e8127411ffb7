/*
 * Provider management screen: lists every provider with its models and actions, and opens dialogs
 * to add or edit a provider, add a custom model, delete a provider and rotate the key encryption.
 * Row actions only store the target provider in MutableState holders; the matching dialog is drawn
 * after the list and clears its holder when it closes. Saves and deletes go to ProvidersViewModel,
 * which reports back through onShowMessage.
 */
package work.siqi.app.ui.providers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.CloudQueue
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.usecase.CompressContextUseCase
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * onOpenChat is called after switching to the local mock model succeeds, so the user can try it at
 * once.
 */
@Composable
fun ProvidersScreen(
    onNavigateBack: () -> Unit,
    onOpenChat: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: ProvidersViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by state
    val editingProvider = remember { mutableStateOf<ProviderConfig?>(null) }
    val deletingProvider = remember { mutableStateOf<ProviderConfig?>(null) }
    val addModelForProvider = remember { mutableStateOf<ProviderConfig?>(null) }
    var showCreateDialog by remember { mutableStateOf(false) }
    var showRotateConfirm by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "供应商与模型管理",
            subtitle = "API Key 经 Keystore AES/GCM 加密保存",
            onBack = onNavigateBack,
            actions = {
                IconButton(onClick = { showRotateConfirm = true }) {
                    Icon(Icons.Outlined.VpnKey, contentDescription = "轮换加密密钥")
                }
                IconButton(onClick = { showCreateDialog = true }) {
                    Icon(Icons.Outlined.Add, contentDescription = "添加供应商")
                }
            },
        )

        when {
            uiState.isLoading -> SiqiLoadingState(message = "正在加载供应商…")
            uiState.groups.isEmpty() -> SiqiEmptyState(
                title = "还没有供应商",
                description = "添加 OpenAI 兼容、DeepSeek、Anthropic 或 Gemini 供应商，配置 API Key 后即可联网对话。",
                icon = Icons.Outlined.CloudQueue,
                actionLabel = "添加供应商",
                onAction = { showCreateDialog = true },
            )
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                item(key = "header") {
                    Text(
                        text = "共 ${uiState.groups.size} 个供应商 · 启用并配置 Key 后即可在对话中选用其模型",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    )
                }
                items(uiState.groups, key = { it.provider.id }) { group ->
                    ProviderItemContent(
                        group = group,
                        provider = group.provider,
                        viewModel = viewModel,
                        onShowMessage = onShowMessage,
                        onOpenQuickMockChat = onOpenChat,
                        state = state,
                        editingProvider = editingProvider,
                        deletingProvider = deletingProvider,
                        addModelForProvider = addModelForProvider,
                    )
                }
            }
        }
    }

    // The create path passes id = null, the edit path the provider's id.
    if (showCreateDialog) {
        ProviderEditorDialog(
            initial = null,
            onDismiss = { showCreateDialog = false },
            onSave = { name, type, baseUrl, newKey, clearKey, enabled ->
                viewModel.saveProvider(
                    id = null,
                    name = name,
                    type = type,
                    baseUrl = baseUrl,
                    newPlainApiKey = newKey,
                    clearApiKey = clearKey,
                    enabled = enabled,
                    onSuccess = { msg -> showCreateDialog = false; onShowMessage(msg) },
                    onError = onShowMessage,
                )
            },
        )
    }
    editingProvider.value?.let { provider ->
        ProviderEditorDialog(
            initial = provider,
            onDismiss = { editingProvider.value = null },
            onSave = { name, type, baseUrl, newKey, clearKey, enabled ->
                viewModel.saveProvider(
                    id = provider.id,
                    name = name,
                    type = type,
                    baseUrl = baseUrl,
                    newPlainApiKey = newKey,
                    clearApiKey = clearKey,
                    enabled = enabled,
                    onSuccess = { msg -> editingProvider.value = null; onShowMessage(msg) },
                    onError = onShowMessage,
                )
            },
        )
    }
    addModelForProvider.value?.let { provider ->
        AddModelDialog(
            provider = provider,
            onDismiss = { addModelForProvider.value = null },
            onAdd = { modelId, displayName, contextWindow, supportsStreaming ->
                viewModel.addCustomModel(
                    providerId = provider.id,
                    modelId = modelId,
                    displayName = displayName,
                    contextWindow = contextWindow,
                    supportsStreaming = supportsStreaming,
                    onSuccess = { msg -> addModelForProvider.value = null; onShowMessage(msg) },
                    onError = onShowMessage,
                )
            },
        )
    }
    deletingProvider.value?.let { provider ->
        AlertDialog(
            onDismissRequest = { deletingProvider.value = null },
            title = { Text("删除供应商？") },
            text = { Text("确定要删除「${provider.name}」及其全部模型吗？已保存的 API Key 将一并清除。") },
            confirmButton = {
                TextButton(onClick = {
                    deletingProvider.value = null
                    viewModel.deleteProvider(provider.id, onShowMessage)
                }) { Text("删除", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deletingProvider.value = null }) { Text("取消") } },
        )
    }
    if (showRotateConfirm) {
        AlertDialog(
            onDismissRequest = { showRotateConfirm = false },
            title = { Text("轮换加密密钥") },
            text = { Text("将生成新的 Keystore AES/GCM 密钥，并用它重新加密所有已保存的 API Key。") },
            confirmButton = {
                TextButton(onClick = {
                    showRotateConfirm = false
                    viewModel.rotateKeys(onShowMessage)
                }) { Text("开始轮换") }
            },
            dismissButton = { TextButton(onClick = { showRotateConfirm = false }) { Text("取消") } },
        )
    }
}

/**
 * A blank key field keeps the stored key (newPlainApiKey = null) unless clearing is ticked.
 * Picking another type replaces the base URL only while it is still the previous type's default.
 */
@Composable
private fun ProviderEditorDialog(
    initial: ProviderConfig?,
    onDismiss: () -> Unit,
    onSave: (
        name: String,
        type: ProviderType,
        baseUrl: String,
        newPlainApiKey: String?,
        clearApiKey: Boolean,
        enabled: Boolean,
    ) -> Unit,
) {
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var type by remember { mutableStateOf(initial?.type ?: ProviderType.OPENAI_COMPATIBLE) }
    var baseUrl by remember { mutableStateOf(initial?.baseUrl ?: ProviderType.OPENAI_COMPATIBLE.defaultBaseUrl) }
    var enabled by remember { mutableStateOf(initial?.enabled ?: true) }
    val apiKeyInput = remember { mutableStateOf("") }
    val clearExistingKey = remember { mutableStateOf(false) }
    var typeMenuExpanded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (initial == null) "添加供应商" else "编辑供应商") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; error = null },
                    label = { Text("供应商名称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Box {
                    OutlinedButton(onClick = { typeMenuExpanded = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("类型：${type.displayName}", modifier = Modifier.weight(1f))
                        Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
                    }
                    DropdownMenu(expanded = typeMenuExpanded, onDismissRequest = { typeMenuExpanded = false }) {
                        ProviderType.entries.forEach { option ->
                            DropdownMenuItem(
                                text = { Text(option.displayName) },
                                onClick = {
                                    typeMenuExpanded = false
                                    if (baseUrl.isBlank() || baseUrl == type.defaultBaseUrl) {
                                        baseUrl = option.defaultBaseUrl
                                    }
                                    type = option
                                },
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = baseUrl,
                    onValueChange = { baseUrl = it; error = null },
                    label = { Text("Base URL") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (type.requiresApiKey) {
                    OutlinedTextField(
                        value = apiKeyInput.value,
                        onValueChange = { apiKeyInput.value = it },
                        label = { Text("API Key") },
                        placeholder = { Text(if (initial?.hasApiKey == true) "留空则保留已保存的 Key" else "sk-…") },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    ApiKeyHint(initial = initial, apiKeyInput = apiKeyInput, clearExistingKey = clearExistingKey)
                    if (initial?.hasApiKey == true) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = clearExistingKey.value,
                                onCheckedChange = { clearExistingKey.value = it },
                            )
                            Text("清除已保存的 API Key", style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("启用该供应商", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = enabled, onCheckedChange = { enabled = it })
                }
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    name.isBlank() -> error = "请输入供应商名称"
                    else -> onSave(
                        name.trim(),
                        type,
                        baseUrl.trim(),
                        apiKeyInput.value.trim().ifBlank { null },
                        clearExistingKey.value,
                        enabled,
                    )
                }
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * A blank display name falls back to the model id; the context window must be a positive number.
 */
@Composable
private fun AddModelDialog(
    provider: ProviderConfig,
    onDismiss: () -> Unit,
    onAdd: (modelId: String, displayName: String, contextWindow: Int, supportsStreaming: Boolean) -> Unit,
) {
    var modelId by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var contextWindow by remember { mutableStateOf(CompressContextUseCase.DEFAULT_CONTEXT_WINDOW.toString()) }
    var supportsStreaming by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("为「${provider.name}」添加模型") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = modelId,
                    onValueChange = { modelId = it; error = null },
                    label = { Text("模型 ID") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = displayName,
                    onValueChange = { displayName = it },
                    label = { Text("显示名称（可选）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = contextWindow,
                    onValueChange = { contextWindow = it.filter(Char::isDigit); error = null },
                    label = { Text("上下文窗口（tokens）") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("支持流式输出", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = supportsStreaming, onCheckedChange = { supportsStreaming = it })
                }
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val window = contextWindow.toIntOrNull()
                when {
                    modelId.isBlank() -> error = "请输入模型 ID"
                    window == null || window <= 0 -> error = "上下文窗口需为正整数"
                    else -> onAdd(modelId.trim(), displayName.trim().ifBlank { modelId.trim() }, window, supportsStreaming)
                }
            }) { Text("添加") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}
