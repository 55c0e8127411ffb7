/*
 * Renders the settings page by collecting the view model's UI state with lifecycle awareness, then
 * showing a top bar above either a loading indicator or a lazy list of sections. Editable
 * inference values live in local draft state seeded from the loaded settings and are handed, with
 * the model, to the inference section. The other sections get the model or settings directly.
 * User-facing messages leave through onShowMessage.
 */
package work.siqi.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BrightnessAuto
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.FolderSpecial
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.domain.model.AppSettings
import work.siqi.app.domain.model.ThemeMode
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 设置主页：顶栏加纵向分区列表，读取中时显示加载状态。
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    onOpenProviders: () -> Unit,
    onOpenProjects: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: SettingsViewModel = hiltViewModel()
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val settings = state.settings
    // remember has no key, so each draft is seeded only on first composition, possibly from
    // settings read while still loading. The effects below keep the drafts in step afterwards.
    val temperatureDraft = remember { mutableFloatStateOf(settings.temperature) }
    // Max tokens is held as text so the field can hold partial or empty input; for example, 2048
    // becomes "2048".
    val maxTokensDraft = remember { mutableStateOf(settings.maxTokens.toString()) }
    val customPrompt = remember { mutableStateOf(settings.customSystemPrompt) }

    // 外部更新后同步草稿。
    androidx.compose.runtime.LaunchedEffect(settings.temperature) { temperatureDraft.floatValue = settings.temperature }
    androidx.compose.runtime.LaunchedEffect(settings.maxTokens) { maxTokensDraft.value = settings.maxTokens.toString() }
    // Unlike the other two drafts, the prompt is refilled only when the draft is empty, so text
    // the user has typed is never overwritten by a stored value.
    androidx.compose.runtime.LaunchedEffect(settings.customSystemPrompt) {
        // 仅在草稿为空时回填
        if (customPrompt.value.isEmpty() && settings.customSystemPrompt.isNotEmpty()) {
            customPrompt.value = settings.customSystemPrompt
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SiqiTopBar(
            title = "应用设置",
            subtitle = "推理参数、提示词模板、主题与安全配置",
            onBack = onNavigateBack
        )

        // While loading, the section list is not composed at all.
        if (state.isLoading) {
            SiqiLoadingState(message = "正在读取本地偏好设置…")
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Stable keys let LazyColumn match each section item across recompositions.
                item(key = "ai_workspace_entries") {
                    AiWorkspaceEntries(
                        state = state,
                        onOpenProviders = onOpenProviders,
                        onOpenProjects = onOpenProjects
                    )
                }
                item(key = "inference_params") {
                    SettingsSliderSection(settings, model, onShowMessage, temperatureDraft, maxTokensDraft, customPrompt)
                }
                item(key = "theme_section") { ThemeSection(settings, model, onShowMessage) }
                item(key = "chat_switches") { ChatPreferenceItems(model, settings) }
                item(key = "security_and_version") {
                    AboutItems(model, onShowMessage)
                }
            }
        }
    }
}

/**
 * Links to provider and project management; the provider row summarises the counts and the
 * default provider and model from the loaded state.
 */
@Composable
private fun LazyItemScope.AiWorkspaceEntries(
    state: SettingsUiState,
    onOpenProviders: () -> Unit,
    onOpenProjects: () -> Unit
) {
    SiqiSectionHeader(title = "AI 工作台")
    SiqiListRow(
        title = "模型供应商与 API Key",
        description = "共 ${state.providerCount} 个供应商 · 已配置云端密钥 ${state.configuredCloudProviderCount} 个\n" +
            "默认：${state.defaultProvider?.name ?: "未设置"} / ${state.defaultModel?.displayName ?: "未设置"}",
        icon = Icons.Outlined.Hub,
        showChevron = true,
        onClick = onOpenProviders
    )
    // Last row of the section, so no divider below it
    SiqiListRow(
        title = "项目空间",
        description = "为不同工作主题维护专属 System Prompt 与知识备注",
        icon = Icons.Outlined.FolderSpecial,
        showChevron = true,
        showDivider = false,
        onClick = onOpenProjects
    )
}

/**
 * One row per theme mode; the radio button and a tap on the row both save that mode at once.
 */
@Composable
private fun LazyItemScope.ThemeSection(
    settings: AppSettings,
    viewModel: SettingsViewModel,
    onShowMessage: (String) -> Unit
) {
    Spacer(Modifier.height(6.dp))
    SiqiSectionHeader(title = "外观主题")
    ThemeMode.entries.forEach { mode ->
        val select = {
            viewModel.setThemeMode(mode)
            onShowMessage("主题已切换为「${mode.displayName}」")
        }
        SiqiListRow(
            title = mode.displayName,
            icon = when (mode) {
                ThemeMode.SYSTEM -> Icons.Outlined.BrightnessAuto
                ThemeMode.LIGHT -> Icons.Outlined.LightMode
                ThemeMode.DARK -> Icons.Outlined.DarkMode
            },
            showDivider = mode != ThemeMode.entries.last(),
            trailing = { RadioButton(selected = settings.themeMode == mode, onClick = select) },
            onClick = select
        )
    }
}
