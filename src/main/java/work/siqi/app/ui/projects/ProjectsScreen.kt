/*
 * Renders the project-space list screen and runs the create, edit and delete flows through
 * ProjectsViewModel. ProjectsScreen collects uiState, shows loading, empty or list content, and
 * keeps three pieces of local dialog state; each row's callbacks set one of them, and the matching
 * dialog is drawn after the column. Saves and deletes go to model.saveProject and
 * model.deleteProject, which report their text back through callbacks. The editor dialog closes
 * only when onSuccess fires, so after a failed save the dialog stays open with the user's input.
 * ProjectEditorDialog keeps its own field state, seeded from the project being edited, and refuses
 * to save when the trimmed name is blank.
 */
package work.siqi.app.ui.projects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.FolderSpecial
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun ProjectsScreen(
    onNavigateBack: () -> Unit,
    onOpenProjectDetail: (String) -> Unit,
    onShowMessage: (String) -> Unit,
    model: ProjectsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates made while the screen is in the background arrive when it becomes visible again.
    val state by model.uiState.collectAsStateWithLifecycle()
    // showCreateDialog=新建项目弹窗；editingProject 非 null=编辑该项目弹窗；
    // deletingProject 非 null=删除确认。
    var showCreateDialog by remember { mutableStateOf(false) }
    // Plain remember, not rememberSaveable, so an open dialog does not survive a configuration
    // change.
    val editingProjectState = remember { mutableStateOf<ProjectSpace?>(null) }
    var editingProject by editingProjectState
    val deletingProjectState = remember { mutableStateOf<ProjectSpace?>(null) }
    var deletingProject by deletingProjectState

    Column(Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "项目空间",
            subtitle = "专属 System Prompt、知识备注与关联会话管理",
            onBack = onNavigateBack,
            actions = {
                IconButton(onClick = { showCreateDialog = true }) {
                    Icon(Icons.Outlined.Add, contentDescription = "新建项目空间")
                }
            },
        )

        // Branch order matters: isLoading is checked first, so an empty list that is still loading
        // shows the spinner rather than the empty state.
        when {
            state.isLoading -> SiqiLoadingState(message = "正在加载项目空间…")
            state.items.isEmpty() -> SiqiEmptyState(
                icon = Icons.Outlined.FolderSpecial,
                title = "还没有项目空间",
                description = "可为每个研发/写作主题创建专属项目空间，预设 System Prompt 与知识备注，" +
                    "在项目内新建会话时自动继承。",
                actionLabel = "创建首个项目空间",
                onAction = { showCreateDialog = true },
            )
            else -> {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Fixed first row ahead of the projects; its count comes from
                    // state.items.size, so three items read "共 3 个项目空间".
                    item(key = "header") {
                        Text(
                            text = "共 ${state.items.size} 个项目空间 · 点击项目可管理关联会话",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        )
                    }
                    // Rows are keyed by project.id, so each row's state follows its project when
                    // the list reorders; ids must be unique within the list, since LazyColumn
                    // rejects duplicate keys.
                    items(
                        count = state.items.size,
                        key = ProjectItemKey(state.items) { it.project.id },
                        contentType = ProjectItemContentType(state.items),
                    ) { i ->
                        ProjectItemContent(state.items, i, onOpenProjectDetail, editingProjectState, deletingProjectState)
                    }
                }
            }
        }
    }

    // The create path passes id = null and the edit path passes the project's id; that difference
    // is the only thing telling saveProject which case it is handling.
    if (showCreateDialog) {
        ProjectEditorDialog(
            initial = null,
            onDismiss = { showCreateDialog = false },
            onSave = { name, description, systemPrompt, knowledge ->
                model.saveProject(
                    id = null,
                    name = name,
                    description = description,
                    systemPrompt = systemPrompt,
                    knowledge = knowledge,
                    onSuccess = { msg -> showCreateDialog = false; onShowMessage(msg) },
                    onError = onShowMessage,
                )
            },
        )
    }

    // The project captured here is the one the dialog was opened for, so the save always targets
    // that id even if the list changes meanwhile.
    editingProject?.let { project ->
        ProjectEditorDialog(
            initial = project,
            onDismiss = { editingProject = null },
            onSave = { name, description, systemPrompt, knowledge ->
                model.saveProject(
                    id = project.id,
                    name = name,
                    description = description,
                    systemPrompt = systemPrompt,
                    knowledge = knowledge,
                    onSuccess = { msg -> editingProject = null; onShowMessage(msg) },
                    onError = onShowMessage,
                )
            },
        )
    }
    // Confirm clears deletingProject before calling deleteProject, so the dialog closes at once
    // whatever the outcome; any result text reaches the user only through onShowMessage.
    deletingProject?.let { project ->
        AlertDialog(
            onDismissRequest = { deletingProject = null },
            confirmButton = {
                TextButton(onClick = {
                    deletingProject = null
                    model.deleteProject(project.id, onShowMessage)
                }) { Text("删除", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deletingProject = null }) { Text("取消") } },
            title = { Text("删除项目空间？") },
            text = { Text("确定要删除项目「${project.name}」吗？其下关联会话将被保留并移至普通会话列表。") },
        )
    }
}

@Composable
private fun ProjectEditorDialog(
    initial: ProjectSpace?,
    onDismiss: () -> Unit,
    onSave: (name: String, description: String, systemPrompt: String, knowledge: String) -> Unit,
) {
    // These initial values are read once, when the dialog enters composition. Each dialog leaves
    // composition when its flag or project is cleared, so reopening it starts again from the
    // stored project. A change to initial while the dialog is open is not picked up.
    var name by remember { mutableStateOf(initial?.name ?: "") }
    var description by remember { mutableStateOf(initial?.description ?: "") }
    var systemPrompt by remember { mutableStateOf(initial?.systemPrompt ?: "") }
    var knowledge by remember { mutableStateOf(initial?.knowledge ?: "") }
    var error by remember { mutableStateOf<String?>(null) }

    // Dismissing by tapping outside or pressing back calls onDismiss and drops all typed input,
    // because the field state lives only in this dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (name.trim().isEmpty()) {
                    // Only the emptiness check trims; onSave gets the raw text, so "  A " passes
                    // with its spaces intact, while "   " is rejected.
                    error = "请输入项目名称"
                    return@TextButton
                }
                onSave(name, description, systemPrompt, knowledge)
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(if (initial == null) "新建项目空间" else "编辑项目空间") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Typing in the name clears any error at once, so the warning goes away as soon as
                // the user starts to fix it.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; error = null },
                    label = { Text("项目名称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("描述（可选）") },
                    maxLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // With minLines 3 and maxLines 6 the field keeps a fixed starting height and then
                // scrolls internally. The outer Column scrolls too, so all four fields stay
                // reachable on short screens.
                OutlinedTextField(
                    value = systemPrompt,
                    onValueChange = { systemPrompt = it },
                    label = { Text("专属 System Prompt") },
                    minLines = 3,
                    maxLines = 6,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = knowledge,
                    onValueChange = { knowledge = it },
                    label = { Text("知识备注（会注入 System Prompt）") },
                    minLines = 2,
                    maxLines = 5,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Only the name check sets error, so the message below the fields can only be the
                // missing-name warning.
                error?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}
