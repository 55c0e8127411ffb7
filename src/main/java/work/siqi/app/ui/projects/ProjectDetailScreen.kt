/*
 * Jetpack Compose screen that shows one project's editable settings and the chat sessions linked
 * to it. Data comes from ProjectDetailViewModel's uiState. The four text fields keep local copies
 * of the project's values: they are filled once per project id and sent back only when the save
 * button calls saveProjectDetails. Every action (save, create, delete) goes through the view
 * model, which is handed the navigation and message callbacks so it can open a new chat or report
 * the result. The body shows a loading view, a missing-project view, or a lazy list holding the
 * config panel, a sessions header and the sessions.
 */
package work.siqi.app.ui.projects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * onOpenChat receives a session id, used both for existing rows and for sessions the view model
 * creates. The view model defaults to the Hilt-provided instance scoped to the current navigation
 * entry.
 */
@Composable
fun ProjectDetailScreen(
    onNavigateBack: () -> Unit,
    onOpenChat: (String) -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: ProjectDetailViewModel = hiltViewModel(),
) {
    // The state is collected only while the lifecycle is at least STARTED, and each new emission
    // recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val project = uiState.project

    var nameInput by remember { mutableStateOf("") }
    var descriptionInput by remember { mutableStateOf("") }
    var systemPromptInput by remember { mutableStateOf("") }
    var knowledgeInput by remember { mutableStateOf("") }
    // Records the project id the inputs were last filled from, and null means they were never
    // filled. Because this uses remember rather than rememberSaveable, the marker and the typed
    // text are lost when the activity is recreated, and the fields are then refilled from the
    // project.
    var initializedForId by remember { mutableStateOf<String?>(null) }

    // Fill the inputs once per loaded project so user edits are not overwritten.
    LaunchedEffect(project?.id) {
        // The effect is keyed on the id, so it reruns when the id changes, including the null to
        // id change when loading finishes. It does not rerun when the same project is re-emitted
        // with new fields, for example after a save. If id "a" loads, the fields are filled and
        // the marker becomes "a". A later emission of "a" with a new name leaves whatever the user
        // has typed untouched.
        if (project != null && initializedForId != project.id) {
            nameInput = project.name
            descriptionInput = project.description
            systemPromptInput = project.systemPrompt
            knowledgeInput = project.knowledge
            initializedForId = project.id
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The fixed title is shown while the project is loading or missing.
        SiqiTopBar(
            title = project?.name ?: "项目详情",
            subtitle = "专属 System Prompt 与关联会话",
            onBack = onNavigateBack,
            actions = {
                if (project != null) {
                    // The add action is shown only once a project exists, because creating a
                    // session needs the project.
                    IconButton(onClick = { viewModel.createSessionInProject(onOpenChat, onShowMessage) }) {
                        Icon(Icons.Outlined.Add, contentDescription = "在项目中新建会话")
                    }
                }
            },
        )

        // Loading is checked first, so a null project during loading shows the spinner instead of
        // the not-found message.
        when {
            uiState.isLoading -> SiqiLoadingState(message = "正在加载项目详情…")

            project == null -> SiqiEmptyState(
                title = "项目不存在或已被删除",
                description = "请返回项目列表重新选择或创建新项目。",
                actionLabel = "返回",
                onAction = onNavigateBack,
            )

            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Fixed keys for the static items let LazyColumn keep their state, including focus
                // in the text fields, when the session list changes around them.
                item(key = "project_config") {
                    SiqiSectionHeader(title = "项目设定与专属提示词")
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                    ) {
                        SiqiPanel {
                            Column(
                                modifier = Modifier.padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                OutlinedTextField(
                                    value = nameInput,
                                    onValueChange = { nameInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("项目名称") },
                                    singleLine = true,
                                )
                                OutlinedTextField(
                                    value = descriptionInput,
                                    onValueChange = { descriptionInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("项目描述") },
                                    maxLines = 2,
                                )
                                OutlinedTextField(
                                    value = systemPromptInput,
                                    onValueChange = { systemPromptInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("专属 System Prompt（写入该项目下新会话）") },
                                    minLines = 3,
                                    maxLines = 6,
                                )
                                OutlinedTextField(
                                    value = knowledgeInput,
                                    onValueChange = { knowledgeInput = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { Text("知识备注 / 项目上下文（可选）") },
                                    minLines = 3,
                                    maxLines = 6,
                                )
                                // This passes the current local inputs, not the project's stored
                                // values. Typing alone changes nothing in the view model until
                                // this button is tapped.
                                OutlinedButton(
                                    onClick = {
                                        viewModel.saveProjectDetails(
                                            nameInput,
                                            descriptionInput,
                                            systemPromptInput,
                                            knowledgeInput,
                                            onShowMessage,
                                        )
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = MaterialTheme.shapes.small,
                                ) { Text("保存项目配置") }

                                // This button, the top-bar icon, the header action and the
                                // empty-state action all make the same createSessionInProject call
                                // with the same callbacks.
                                Button(
                                    onClick = { viewModel.createSessionInProject(onOpenChat, onShowMessage) },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = MaterialTheme.shapes.small,
                                ) { Text("在项目中新建会话") }
                            }
                        }
                    }
                }

                item(key = "sessions_header") {
                    Spacer(modifier = Modifier.height(6.dp))
                    // The count follows uiState.sessions, so with three sessions the title reads
                    // 关联会话（3）.
                    SiqiSectionHeader(
                        title = "关联会话（${uiState.sessions.size}）",
                        actionLabel = "新建会话",
                        onAction = { viewModel.createSessionInProject(onOpenChat, onShowMessage) },
                    )
                }

                // When the list is empty, a single placeholder item replaces the rows, and its
                // action also creates a session.
                if (uiState.sessions.isEmpty()) {
                    item(key = "empty_sessions") {
                        SiqiEmptyState(
                            title = "该项目下暂无会话",
                            description = "点击上方「在项目中新建会话」，新会话将自动继承该项目的专属 System Prompt 与知识备注。",
                            icon = Icons.Outlined.ChatBubbleOutline,
                            actionLabel = "新建首条项目会话",
                            onAction = { viewModel.createSessionInProject(onOpenChat, onShowMessage) },
                        )
                    }
                } else {
                    // Rows are keyed by session id, so a deleted session removes only its own row.
                    // The ids must be unique, because LazyColumn throws on duplicate keys.
                    items(uiState.sessions, key = { it.id }) { session ->
                        SiqiListRow(
                            title = session.title,
                            subtitle = "模型：${session.modelId} · ~${session.tokenCount} tokens",
                            icon = if (session.pinned) Icons.Outlined.PushPin else Icons.Outlined.ChatBubbleOutline,
                            statusLabel = if (session.pinned) "置顶" else null,
                            onClick = { onOpenChat(session.id) },
                            trailing = {
                                IconButton(onClick = { viewModel.deleteSession(session.id, onShowMessage) }) {
                                    // Delete passes only the id and the message callback. The row
                                    // disappears when uiState emits a session list without it, not
                                    // when the icon is tapped.
                                    Icon(
                                        imageVector = Icons.Outlined.Delete,
                                        contentDescription = "删除会话",
                                        tint = MaterialTheme.colorScheme.error,
                                    )
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}
