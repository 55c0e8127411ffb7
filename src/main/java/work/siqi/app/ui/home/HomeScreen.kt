/*
 * Renders the home session list from the HomeViewModel's uiState and sends every user action back
 * into that model, along with the navigation and message callbacks it needs to report results.
 * Which body is shown depends on the state: a loading indicator, an error with retry, or a lazy
 * list made of fixed panels followed by one row per session. Rename and delete are two steps. A
 * row callback only stores the target session in local state, which opens a dialog. Confirming the
 * dialog clears that state first and then calls the model, so the dialog closes whatever the model
 * later does. RenameSessionDialog checks the trimmed title before it hands it on.
 */
package work.siqi.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.ui.theme.SiqiErrorState
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 首页：AI 工作台会话列表。
 *
 * - 顶部栏提供新建会话入口与设置入口。
 * - 会话列表支持搜索与筛选、重命名、置顶/取消置顶、归档/恢复、
 *   删除与项目上下文展示。
 */
@Composable
fun HomeScreen(
    onOpenChat: (String) -> Unit,
    onOpenProviders: () -> Unit,
    onOpenProjects: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenTasks: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: HomeViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new state value recomposes the screen.
    val uiStateHolder = model.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder

    // 重命名与删除对话框状态字段
    var renamingSession by remember { mutableStateOf<ChatSession?>(null) }
    // A non-null value means the matching dialog is shown and holds the session it acts on.
    // remember keeps these across recompositions but not across configuration changes, so an open
    // dialog is dropped when the activity is recreated.
    var deletingSession by remember { mutableStateOf<ChatSession?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The new-session action passes onOpenChat and onShowMessage into the model so it can
        // navigate or report an outcome once creation finishes.
        SiqiTopBar(
            title = "云帆.App",
            subtitle = "AI 工作台",
            actions = {
                IconButton(
                    onClick = { model.createNewSession(onOpenChat, onShowMessage) }
                ) {
                    Icon(Icons.Outlined.Add, contentDescription = "新建会话")
                }
                IconButton(onClick = onOpenSettings) {
                    Icon(Icons.Outlined.Settings, contentDescription = "设置")
                }
            }
        )

        // Branch order matters: isLoading is checked first, so a state that is loading and has an
        // error shows only the loading view. The list appears only when neither is set.
        when {
            uiState.isLoading -> {
                // 加载中状态
                SiqiLoadingState(message = "正在初始化 AI 工作台…")
            }
            // uiState is a delegated property, so the compiler cannot smart-cast errorMessage
            // after the null check. The elvis is needed only to satisfy the type. Retry goes
            // straight to the model through a function reference.
            uiState.errorMessage != null -> {
                // 错误状态
                SiqiErrorState(
                    message = uiState.errorMessage ?: "",
                    onRetry = model::clearErrorAndRetry
                )
            }
            else -> {
                // 会话列表主体
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // 1. 顶部状态卡片（模型与引擎状态）
                    item(key = "engine_panel") {
                        // The fixed items use constant string keys so LazyColumn keeps their
                        // identity and state when the session rows around them change.
                        HomeScreenPanelItemImpl(
                            state = uiStateHolder,
                            viewModel = model,
                            onOpenChat = onOpenChat,
                            onShowMessage = onShowMessage,
                            onOpenProviders = onOpenProviders
                        ).invoke(this)
                    }

                    // 2. 中间快捷入口区
                    item(key = "workspace_shortcuts") {
                        HomeScreenShortcuts(
                            onOpenProviders = onOpenProviders,
                            onOpenProjects = onOpenProjects,
                            onOpenTasks = onOpenTasks,
                            state = uiStateHolder
                        ).invoke(this)
                    }

                    // 3. 会话检索与筛选区
                    item(key = "sessions_search_and_filter") {
                        SessionHeaderItem(
                            viewModel = model,
                            onOpenChat = onOpenChat,
                            onShowMessage = onShowMessage,
                            state = uiStateHolder
                        ).invoke(this)
                    }

                    // 4. 空会话状态
                    if (uiState.sessions.isEmpty()) {
                        // When there are no sessions, this single item takes the place of all
                        // rows.
                        item(key = "empty_sessions") {
                            EmptyStateItem(
                                viewModel = model,
                                onOpenChat = onOpenChat,
                                onShowMessage = onShowMessage,
                                state = uiStateHolder
                            ).invoke(this)
                        }
                    } else {
                        // 5. 会话列表项
                        items(
                            items = uiState.sessions,
                            key = { it.id }
                        ) { session ->
                            val projectName = uiState.projectsById[session.projectId]?.name
                            // The project name is looked up in uiState.projectsById for each
                            // row. It is null when projectId matches no project. Session ids
                            // are used as item keys, so they must be unique and must not equal any
                            // fixed key above, or LazyColumn throws. Pin and archive send the
                            // inverse of the current flag; for example, a pinned session requests
                            // pinned = false. Rename and delete only set dialog state.
                            SessionListRowItem(
                                session = session,
                                projectName = projectName,
                                onOpen = { onOpenChat(session.id) },
                                onRename = { renamingSession = session },
                                onTogglePin = {
                                    model.togglePinned(session, onShowMessage)
                                },
                                onToggleArchive = {
                                    model.toggleArchived(session, onShowMessage)
                                },
                                onDelete = { deletingSession = session }
                            )
                        }
                    }
                    
                    // 底部隔离间隙
                    item(key = "home_bottom_spacer") {
                        // This spacer is exactly as tall as the navigation bar inset, so the last
                        // row can scroll clear of the system navigation bar.
                        Spacer(modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                    }
                }
            }
        }
    }

    // 重命名对话框逻辑
    renamingSession?.let { target ->
        RenameSessionDialog(
            initialTitle = target.title,
            onDismiss = { renamingSession = null },
            onConfirm = { newTitle ->
                renamingSession = null
                model.renameSession(target.id, newTitle, onShowMessage)
            }
        )
    }

    // 删除确认对话框
    deletingSession?.let { target ->
        AlertDialog(
            onDismissRequest = { deletingSession = null },
            title = { Text("删除会话") },
            text = { Text("确定要彻底删除会话「${target.title}」及其全部消息与压缩备份吗？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        deletingSession = null
                        model.deleteSession(target.id, onShowMessage)
                    }
                ) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { deletingSession = null }) { Text("取消") }
            }
        )
    }
}

/**
 * 会话列表行项目。
 * 展示置顶/归档状态、模型、当前项目上下文，以及溢出管理菜单。
 */
@Composable
private fun SessionListRowItem(
    session: ChatSession,
    projectName: String?,
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleArchive: () -> Unit,
    onDelete: () -> Unit
) {
    // The menu flag lives inside an item keyed by session id, so an open menu stays with its
    // session when the list reorders.
    var menuExpanded by remember { mutableStateOf(false) }
    // Only one tag is shown, chosen in priority order: pinned, then archived, then a non-blank
    // project name. A session that is both pinned and archived shows "置顶". One that is neither,
    // with project "Alpha", shows "Alpha". A blank or missing project name gives no tag.
    val statusText = when {
        session.pinned -> "置顶"
        session.archived -> "已归档"
        projectName.isNullOrBlank().not() -> projectName
        else -> null
    }

    SiqiListRow(
        title = session.title,
        subtitle = buildList {
            // The subtitle always starts with the model and the approximate token count; for
            // example, modelId "m1" and tokenCount 1200 give "模型：m1 · ~1200 tokens".
            add("模型：${session.modelId} · ~${session.tokenCount} tokens")
            // The project is added here only when the tag is already taken by pinned or archived,
            // so a name never appears twice. A pinned session in "Alpha" shows the tag "置顶" and a
            // subtitle ending "· 项目：Alpha".
            if (!projectName.isNullOrBlank() && (session.pinned || session.archived)) {
                add("项目：$projectName")
            }
        }.joinToString(" · "),
        leadingIcon = if (session.pinned) Icons.Outlined.PushPin else Icons.Outlined.ChatBubbleOutline,
        tag = statusText,
        onClick = onOpen,
        trailingContent = {
            Box(contentAlignment = Alignment.TopStart) {
                // Wrapping the button and the menu in one Box makes the dropdown anchor to this
                // icon instead of to the whole row.
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Outlined.MoreVert, contentDescription = "会话操作")
                }
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false }
                ) {
                    // The menu content gets onDismiss so a chosen action can also collapse the
                    // menu. Dismissing from outside goes through onDismissRequest.
                    SessionMenuItems(
                        session = session,
                        onRename = onRename,
                        onTogglePin = onTogglePin,
                        onToggleArchive = onToggleArchive,
                        onDelete = onDelete,
                        onDismiss = { menuExpanded = false }
                    )
                }
            }
        }
    )
}

/**
 * 会话溢出菜单项：重命名、置顶/取消置顶、归档/恢复与删除。每一项先收起菜单，再执行对应操作。
 */
@Composable
private fun SessionMenuItems(
    session: ChatSession,
    onRename: () -> Unit,
    onTogglePin: () -> Unit,
    onToggleArchive: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    DropdownMenuItem(
        text = { Text("重命名") },
        leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
        onClick = {
            onDismiss()
            onRename()
        }
    )
    DropdownMenuItem(
        text = { Text(if (session.pinned) "取消置顶" else "置顶") },
        leadingIcon = { Icon(Icons.Outlined.PushPin, contentDescription = null) },
        onClick = {
            onDismiss()
            onTogglePin()
        }
    )
    DropdownMenuItem(
        text = { Text(if (session.archived) "恢复到活跃会话" else "归档") },
        leadingIcon = {
            Icon(
                if (session.archived) Icons.Outlined.Unarchive else Icons.Outlined.Archive,
                contentDescription = null
            )
        },
        onClick = {
            onDismiss()
            onToggleArchive()
        }
    )
    DropdownMenuItem(
        text = { Text("删除", color = MaterialTheme.colorScheme.error) },
        leadingIcon = {
            Icon(Icons.Outlined.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
        },
        onClick = {
            onDismiss()
            onDelete()
        }
    )
}

/**
 * 会话重命名弹窗 Composable。标题去除首尾空白后不能为空。
 */
@Composable
private fun RenameSessionDialog(
    initialTitle: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // remember has no key, so the field is seeded from initialTitle only when the dialog enters
    // composition. The caller removes the dialog when its target is cleared, so each opening
    // starts again from that session's title.
    var titleInput by remember { mutableStateOf(initialTitle) }
    // Any edit clears the error, so the message disappears as soon as the user starts typing
    // again.
    var errorText by remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("重命名会话") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(
                    value = titleInput,
                    onValueChange = {
                        titleInput = it
                        errorText = null
                    },
                    label = { Text("会话标题") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                errorText?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                val trimmed = titleInput.trim()
                if (trimmed.isEmpty()) {
                    // Whitespace-only input such as "   " trims to empty: the dialog shows this
                    // error and stays open.
                    errorText = "标题不能为空"
                } else {
                    // Only the trimmed text is passed on; for example, "  Plan " becomes "Plan".
                    // Closing the dialog is left to the caller's onConfirm.
                    onConfirm(trimmed)
                }
            }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}
