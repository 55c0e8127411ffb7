/*
 * The file manager screen: a top bar with the current location and the create/refresh actions,
 * source, SAF root and sort menus, a search field, category chips, the background transfer banner
 * and the file list. Every change goes through FilesViewModel; the screen only keeps the open
 * dialogs and menus, whose flags the row actions and top bar actions set. A SAF tree comes back
 * from the system picker through SafTreePickedHandler, and returning from the settings page
 * re-checks the permission the listing waits for.
 */
package work.siqi.app.ui.files

import android.Manifest
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.PermMedia
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.data.files.FileCategoryFilter
import work.siqi.app.data.files.FileSortBy
import work.siqi.app.data.files.ManagedFileItem
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiErrorState
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun FilesScreen(
    onShowMessage: (String) -> Unit,
    viewModel: FilesViewModel = hiltViewModel(),
) {
    val state = viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    val sourceMenuExpanded = remember { mutableStateOf(false) }
    val safRootMenuExpanded = remember { mutableStateOf(false) }
    val sortMenuExpanded = remember { mutableStateOf(false) }
    val showNewNoteDialog = remember { mutableStateOf(false) }
    val showNewFolderDialog = remember { mutableStateOf(false) }
    val newFolderDraft = remember { mutableStateOf("") }
    val newNoteName = remember { mutableStateOf("") }
    val newNoteContent = remember { mutableStateOf("") }
    val detailItem = remember { mutableStateOf<ManagedFileItem?>(null) }
    val renameItem = remember { mutableStateOf<ManagedFileItem?>(null) }
    val renameDraft = remember { mutableStateOf("") }
    val transferTargetItem = remember { mutableStateOf<ManagedFileItem?>(null) }
    val transferIsMove = remember { mutableStateOf(false) }
    val transferForceBg = remember { mutableStateOf(false) }
    val deleteItem = remember { mutableStateOf<ManagedFileItem?>(null) }

    // A cancelled picker returns null, which leaves everything as it was.
    val onSafTreePicked = remember(viewModel, onShowMessage, context) {
        SafTreePickedHandler(
            viewModel,
            { message -> onShowMessage(message.toString()) },
            sourceMenuExpanded,
            context,
            safRootMenuExpanded,
            sortMenuExpanded,
        )
    }
    val safTreeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        uri?.let(onSafTreePicked)
    }
    val mediaPermissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { viewModel.refresh() }

    // Returning from the all-files settings page (or any other app) reloads only when the listing
    // is still waiting for a permission.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            val current = viewModel.uiState.value
            if (event == Lifecycle.Event.ON_RESUME && (current.needsAllFilesAccess || current.needsMediaPermission)) {
                viewModel.refresh()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    val ui = state.value
    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "文件管理",
            subtitle = locationLabel(ui),
            actions = { FilesScreenTopBarActions(viewModel, state, showNewNoteDialog, showNewFolderDialog) },
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box {
                AssistChip(
                    onClick = { sourceMenuExpanded.value = true },
                    label = { Text(ui.source.label) },
                    leadingIcon = { Icon(Icons.Outlined.Storage, contentDescription = null) },
                )
                DropdownMenu(
                    expanded = sourceMenuExpanded.value,
                    onDismissRequest = { sourceMenuExpanded.value = false },
                ) {
                    FileBrowseSource.entries.forEach { source ->
                        DropdownMenuItem(
                            text = { Text(source.label) },
                            onClick = {
                                sourceMenuExpanded.value = false
                                viewModel.selectSource(source)
                            },
                        )
                    }
                }
            }
            if (ui.source == FileBrowseSource.SAF_TREE) {
                Box {
                    AssistChip(
                        onClick = { safRootMenuExpanded.value = true },
                        label = {
                            Text(
                                ui.persistedSafRoots.firstOrNull { it.uri == ui.activeSafRootUri }?.displayName
                                    ?: "选择目录",
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        leadingIcon = { Icon(Icons.Outlined.FolderOpen, contentDescription = null) },
                    )
                    DropdownMenu(
                        expanded = safRootMenuExpanded.value,
                        onDismissRequest = { safRootMenuExpanded.value = false },
                    ) {
                        ui.persistedSafRoots.forEach { root ->
                            DropdownMenuItem(
                                text = { Text(root.displayName) },
                                onClick = {
                                    safRootMenuExpanded.value = false
                                    viewModel.selectPersistedSafRoot(root)
                                },
                            )
                        }
                        DropdownMenuItem(
                            text = { Text("授权新的 SAF 目录…") },
                            onClick = {
                                safRootMenuExpanded.value = false
                                safTreeLauncher.launch(null)
                            },
                        )
                    }
                }
            }
            Box {
                AssistChip(
                    onClick = { sortMenuExpanded.value = true },
                    label = { Text("${ui.sortBy.label}${if (ui.sortAscending) " ↑" else " ↓"}") },
                    leadingIcon = { Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = null) },
                )
                DropdownMenu(
                    expanded = sortMenuExpanded.value,
                    onDismissRequest = { sortMenuExpanded.value = false },
                ) {
                    // Picking the current field again flips the direction in the view model.
                    FileSortBy.entries.forEach { sortBy ->
                        DropdownMenuItem(
                            text = { Text(sortBy.label) },
                            onClick = {
                                sortMenuExpanded.value = false
                                viewModel.selectSort(sortBy)
                            },
                        )
                    }
                }
            }
        }
        OutlinedTextField(
            value = ui.searchQuery,
            onValueChange = viewModel::setSearchQuery,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            singleLine = true,
            placeholder = { Text("搜索当前列表中的文件名") },
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
            trailingIcon = if (ui.searchQuery.isNotEmpty()) {
                {
                    IconButton(onClick = { viewModel.setSearchQuery("") }) {
                        Icon(Icons.Outlined.Clear, contentDescription = "清空搜索")
                    }
                }
            } else {
                null
            },
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(FileCategoryFilter.entries) { filter ->
                FilterChip(
                    selected = ui.filter == filter,
                    onClick = { viewModel.selectFilter(filter) },
                    label = { Text(filter.label) },
                )
            }
        }
        ui.workerBanner?.let { FileWorkerBannerCard(it) }
        if (ui.isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            when {
                ui.needsAllFilesAccess -> item {
                    FilesScreenItem(context, onShowMessage, mediaPermissionsLauncher, safTreeLauncher, viewModel)
                }
                ui.needsMediaPermission -> item {
                    SiqiEmptyState(
                        title = "需要媒体读取权限",
                        description = "浏览媒体分类需要读取图片、视频或音频的权限，授权后列表会自动刷新。",
                        icon = Icons.Outlined.PermMedia,
                        actionText = "授予权限",
                        onAction = { mediaPermissionsLauncher.launch(mediaReadPermissions()) },
                    )
                }
                ui.errorMessage != null -> item {
                    SiqiErrorState(message = ui.errorMessage, onRetry = viewModel::refresh)
                }
                ui.isLoading && ui.items.isEmpty() -> item {
                    SiqiLoadingState(message = "正在读取文件列表…")
                }
                ui.items.isEmpty() -> item {
                    with(FilesEmptyStateItem(state, safTreeLauncher, viewModel)) { invoke() }
                }
                else -> {
                    item { with(FilesSectionHeaderItem(state)) { invoke() } }
                    val rows = FileItemContent(
                        ui.items,
                        viewModel,
                        onShowMessage,
                        detailItem,
                        renameItem,
                        renameDraft,
                        transferTargetItem,
                        transferIsMove,
                        transferForceBg,
                        deleteItem,
                    )
                    items(ui.items.size, key = { index -> ui.items[index].id }) { index ->
                        with(rows) { ItemContent(index) }
                    }
                }
            }
        }
    }

    if (showNewFolderDialog.value) {
        AlertDialog(
            onDismissRequest = { showNewFolderDialog.value = false },
            title = { Text("新建文件夹") },
            text = {
                OutlinedTextField(
                    value = newFolderDraft.value,
                    onValueChange = { newFolderDraft.value = it },
                    singleLine = true,
                    label = { Text("文件夹名称") },
                )
            },
            confirmButton = { CreateFolderButton(viewModel, onShowMessage, newFolderDraft, showNewFolderDialog)() },
            dismissButton = {
                TextButton(onClick = { showNewFolderDialog.value = false }) { Text("取消") }
            },
        )
    }

    if (showNewNoteDialog.value) {
        AlertDialog(
            onDismissRequest = { showNewNoteDialog.value = false },
            title = { Text("新建笔记") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = newNoteName.value,
                        onValueChange = { newNoteName.value = it },
                        singleLine = true,
                        label = { Text("文件名（留空自动命名）") },
                    )
                    OutlinedTextField(
                        value = newNoteContent.value,
                        onValueChange = { newNoteContent.value = it },
                        minLines = 4,
                        label = { Text("内容") },
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.createQuickNoteFile(newNoteName.value, newNoteContent.value, onShowMessage)
                        newNoteName.value = ""
                        newNoteContent.value = ""
                        showNewNoteDialog.value = false
                    },
                ) { Text("创建") }
            },
            dismissButton = {
                TextButton(onClick = { showNewNoteDialog.value = false }) { Text("取消") }
            },
        )
    }

    detailItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = { detailItem.value = null },
            title = { Text(item.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("类型：${if (item.isDirectory) "文件夹" else item.mimeType}")
                    Text("分类：${item.category.label}")
                    if (!item.isDirectory) {
                        Text("大小：${AndroidUiHelper.formatByteSize(item.sizeBytes)}")
                    }
                    Text("修改时间：${AndroidUiHelper.formatTimestamp(item.lastModifiedMs)}")
                    Text("来源：${item.source.label}")
                    Text("可写：${if (item.canWrite) "是" else "否"}")
                    Text("位置：${item.displayLocation}", style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = {
                TextButton(onClick = { detailItem.value = null }) { Text("关闭") }
            },
        )
    }

    renameItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = { renameItem.value = null },
            title = { Text("重命名") },
            text = {
                OutlinedTextField(
                    value = renameDraft.value,
                    onValueChange = { renameDraft.value = it },
                    singleLine = true,
                    label = { Text("新名称") },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.rename(item, renameDraft.value, onShowMessage)
                        renameItem.value = null
                    },
                ) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { renameItem.value = null }) { Text("取消") }
            },
        )
    }

    transferTargetItem.value?.let { item ->
        val opLabel = if (transferIsMove.value) "移动" else "复制"
        // A local path outside the workspace is the internal storage directory browsed last.
        val internalDir = ui.currentLocalPath.takeIf {
            it.isNotBlank() && !it.startsWith(viewModel.appWorkspaceDir.absolutePath)
        }
        val send = { targetLocalDir: File?, targetSafTreeUri: Uri? ->
            viewModel.transferFile(
                item = item,
                targetLocalDir = targetLocalDir,
                targetSafTreeUri = targetSafTreeUri,
                move = transferIsMove.value,
                forceBackground = transferForceBg.value,
                onMessage = onShowMessage,
            )
            transferTargetItem.value = null
        }
        AlertDialog(
            onDismissRequest = { transferTargetItem.value = null },
            title = { Text("$opLabel「${item.name}」") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = { send(viewModel.appWorkspaceDir, null) }) {
                        with(PrivateWorkspaceLabel(opLabel)) { invoke() }
                    }
                    if (internalDir != null) {
                        TextButton(onClick = { send(File(internalDir), null) }) {
                            with(InternalStorageLabel(opLabel)) { invoke() }
                        }
                    }
                    ui.persistedSafRoots.forEach { root ->
                        TextButton(onClick = { send(null, root.uri) }) {
                            Text("${opLabel}到 SAF 目录：${root.displayName}")
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = transferForceBg.value,
                            onCheckedChange = { transferForceBg.value = it },
                        )
                        Text("强制交给 WorkManager 后台执行")
                    }
                    Text(
                        "小于 2MB 的文件默认直接处理，更大的文件自动转为后台任务。",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = { transferTargetItem.value = null }) { Text("取消") }
            },
        )
    }

    deleteItem.value?.let { item ->
        AlertDialog(
            onDismissRequest = { deleteItem.value = null },
            title = { Text("删除确认") },
            text = {
                Text(
                    if (item.isDirectory) "确定删除文件夹「${item.name}」及其全部内容？此操作无法撤销。"
                    else "确定删除「${item.name}」？此操作无法撤销。",
                )
            },
            confirmButton = { FilesDeleteConfirmButton(viewModel, item, onShowMessage, deleteItem)() },
            dismissButton = {
                TextButton(onClick = { deleteItem.value = null }) { Text("取消") }
            },
        )
    }
}

/** Progress of the background file transfer the view model tracks. */
@Composable
private fun FileWorkerBannerCard(banner: ActiveFileWorkerBanner) {
    SiqiPanel(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                "后台${banner.operationLabel}：${banner.fileName}",
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (!banner.isFinished) {
                LinearProgressIndicator(
                    progress = { banner.progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Text(
                banner.stateLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Where the list comes from: the local path, the SAF folder chain or the media category. */
private fun locationLabel(state: FilesUiState): String = when (state.source) {
    FileBrowseSource.APP_PRIVATE, FileBrowseSource.INTERNAL_STORAGE -> state.currentLocalPath
    FileBrowseSource.SAF_TREE -> state.safPathStack.joinToString(" / ") { it.second }.ifEmpty { "尚未选择 SAF 目录" }
    FileBrowseSource.MEDIA_STORE -> "媒体库 · ${state.filter.label}"
}

/** Android 13+ asks for each media kind (and partial access on 14+), older versions for storage. */
private fun mediaReadPermissions(): Array<String> = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
    )
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_AUDIO,
    )
    else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}
