/*
 * Backs a file-browser screen that lists one of four sources: the app workspace, shared internal
 * storage, granted SAF trees or MediaStore. All screen data lives in one state flow. Navigation
 * and source changes edit the location fields and then call refresh, which loads raw items for the
 * current source. recomputeFiltered then derives the visible list from those raw items using the
 * category filter, search text and sort order. File actions run through LocalFileManager and
 * refresh on success. Large transfers are handed to WorkManager, and a tag-based observer turns
 * their progress into a banner.
 */
package work.siqi.app.ui.files

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.data.files.FileCategoryFilter
import work.siqi.app.data.files.FileSortBy
import work.siqi.app.data.files.LocalFileManager
import work.siqi.app.data.files.ManagedFileItem
import work.siqi.app.data.files.PersistedSafRoot
import work.siqi.app.worker.FileOperationWorker

/**
 * Injected by Hilt with the application context, not an Activity context. This keeps WorkManager
 * lookups valid for the whole ViewModel lifetime.
 */
@HiltViewModel
class FilesViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val fileManager: LocalFileManager,
) : ViewModel() {

    /**
     * Starts in the app workspace at its root directory. Persisted SAF roots are read once at
     * construction, so the root picker is filled before the first refresh finishes.
     */
    private val _uiState = MutableStateFlow(
        FilesUiState(
            source = FileBrowseSource.APP_PRIVATE,
            currentLocalPath = fileManager.appWorkspaceDir.absolutePath,
            persistedSafRoots = fileManager.getPersistedSafRoots(),
        )
    )
    val uiState: StateFlow<FilesUiState> = _uiState.asStateFlow()

    val appWorkspaceDir: File
        get() = fileManager.appWorkspaceDir

    /**
     * Both calls launch coroutines on viewModelScope, so construction does not block. The observer
     * is attached before the first listing starts.
     */
    init {
        observeBackgroundFileWorkers()
        refresh()
    }

    /**
     * Only work tagged "siqi_file_operation" is watched; transferFile adds that same tag to every
     * request it enqueues. The banner tracks a single task: the first running or enqueued one,
     * otherwise the last entry in the list. That last entry may already be finished. With no
     * tagged work at all, the banner is null.
     */
    private fun observeBackgroundFileWorkers() {
        viewModelScope.launch {
            WorkManager.getInstance(appContext)
                .getWorkInfosByTagFlow("siqi_file_operation")
                .collect { workInfos ->
                    val activeWorker = workInfos.firstOrNull {
                        it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
                    } ?: workInfos.lastOrNull()

                    val banner = activeWorker?.let { info ->
                        val prog = if (info.state == WorkInfo.State.SUCCEEDED) info.outputData else info.progress
                        // Falls back to a generic label when the key is absent, as it can be for
                        // enqueued or failed work.
                        val fileName = prog.getString("file_name") ?: "大文件任务"
                        // Any value other than "MOVE", including a missing one, is shown as a
                        // copy.
                        val operation = if (prog.getString("operation") == "MOVE") "移动" else "复制"
                        // The percent is only meaningful while running; success is pinned to 100
                        // and every other state shows 0. For example, RUNNING with progress 42
                        // shows 42, while ENQUEUED shows 0 whatever its data holds.
                        val percent = when (info.state) {
                            WorkInfo.State.SUCCEEDED -> 100
                            WorkInfo.State.RUNNING -> prog.getInt("progress", 0)
                            else -> 0
                        }
                        val statusMsg = when (info.state) {
                            WorkInfo.State.SUCCEEDED -> "后台${operation}已完成"
                            WorkInfo.State.RUNNING -> "后台${operation}中 $percent%"
                            WorkInfo.State.ENQUEUED -> "排队等待执行"
                            // The failure text comes from the worker's output "error" key when
                            // present.
                            WorkInfo.State.FAILED -> info.outputData.getString("error") ?: "任务执行失败"
                            WorkInfo.State.CANCELLED -> "已取消"
                            else -> info.state.name
                        }
                        ActiveFileWorkerBanner(
                            id = info.id.toString(),
                            fileName = fileName,
                            operationLabel = operation,
                            progress = percent,
                            stateLabel = statusMsg,
                            isFinished = info.state.isFinished,
                        )
                    }

                    // Replaces only the banner field, so concurrent list updates are not
                    // overwritten.
                    _uiState.update { it.copy(workerBanner = banner) }
                }
        }
    }

    /**
     * Each branch resets location fields for the chosen source and clears any old error. The
     * single refresh at the end then loads the new source.
     */
    fun selectSource(source: FileBrowseSource) {
        when (source) {
            // Local sources always restart at their root directory rather than restoring the
            // previous path.
            FileBrowseSource.APP_PRIVATE -> {
                _uiState.update {
                    it.copy(
                        source = source,
                        currentLocalPath = fileManager.appWorkspaceDir.absolutePath,
                        errorMessage = null,
                    )
                }
            }

            FileBrowseSource.INTERNAL_STORAGE -> {
                _uiState.update {
                    it.copy(
                        source = source,
                        currentLocalPath = fileManager.internalRootDir.absolutePath,
                        errorMessage = null,
                    )
                }
            }

            // Reuses the active SAF root if one is set, otherwise the first persisted root. The
            // path stack is cut back to just that root, so any deeper folder from before is not
            // kept. With no roots at all, the stack is empty and refresh shows an empty list.
            FileBrowseSource.SAF_TREE -> {
                val roots = fileManager.getPersistedSafRoots()
                val initialRoot = _uiState.value.activeSafRootUri
                    ?: roots.firstOrNull()?.uri
                val stack = when {
                    initialRoot == null -> emptyList()
                    else -> {
                        val rootInfo = roots.firstOrNull { it.uri == initialRoot }
                        // The name fallback covers an active root whose grant is no longer in the
                        // persisted list.
                        listOf(initialRoot to (rootInfo?.displayName ?: "SAF 目录"))
                    }
                }
                _uiState.update {
                    it.copy(
                        source = source,
                        persistedSafRoots = roots,
                        activeSafRootUri = initialRoot,
                        safPathStack = stack,
                        errorMessage = null,
                    )
                }
            }

            // currentLocalPath is left untouched here, so switching back to a local source later
            // goes through its own branch, which resets it.
            FileBrowseSource.MEDIA_STORE -> {
                _uiState.update { it.copy(source = source, errorMessage = null) }
            }
        }
        refresh()
    }

    /**
     * MediaStore queries depend on the filter, and its permission check is per filter, so that
     * source must reload. The other sources already hold every item in rawItems and only need
     * refiltering.
     */
    fun selectFilter(filter: FileCategoryFilter) {
        _uiState.update { it.copy(filter = filter) }
        if (_uiState.value.source == FileBrowseSource.MEDIA_STORE) {
            refresh()
        } else {
            recomputeFiltered()
        }
    }

    /**
     * Picking the current sort field again flips the direction. Picking a new field sets a
     * default: ascending for NAME, descending for SIZE and MODIFIED. For example, NAME ascending
     * tapped again becomes NAME descending, and tapping SIZE next gives SIZE descending.
     */
    fun selectSort(sortBy: FileSortBy) {
        _uiState.update { state ->
            state.copy(
                sortBy = sortBy,
                sortAscending = if (state.sortBy == sortBy) !state.sortAscending else sortBy == FileSortBy.NAME,
            )
        }
        recomputeFiltered()
    }

    /**
     * Search works on items already loaded, so no reload is needed.
     */
    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        recomputeFiltered()
    }

    /**
     * The permission is persisted first. Only on success does the view switch to the new tree as a
     * one-entry path stack. Its errorMessage is not reset here, but the following refresh clears
     * it.
     */
    fun onSafTreeSelected(treeUri: Uri, onMessage: (String) -> Unit) {
        fileManager.persistSafTreePermission(treeUri)
            .onSuccess { rootInfo ->
                val updatedRoots = fileManager.getPersistedSafRoots()
                _uiState.update {
                    it.copy(
                        source = FileBrowseSource.SAF_TREE,
                        persistedSafRoots = updatedRoots,
                        activeSafRootUri = rootInfo.uri,
                        safPathStack = listOf(rootInfo.uri to rootInfo.displayName),
                    )
                }
                onMessage("已授权 SAF 目录：${rootInfo.displayName}")
                refresh()
            }
            .onFailure { error ->
                onMessage("保存 SAF 授权失败：${error.message}")
            }
    }

    /**
     * Jumps straight to the chosen root and drops any deeper SAF path.
     */
    fun selectPersistedSafRoot(root: PersistedSafRoot) {
        _uiState.update {
            it.copy(
                source = FileBrowseSource.SAF_TREE,
                activeSafRootUri = root.uri,
                safPathStack = listOf(root.uri to root.displayName),
            )
        }
        refresh()
    }

    /**
     * Non-directories are ignored. Items without a path or URI are skipped silently.
     */
    fun enterDirectory(item: ManagedFileItem) {
        if (!item.isDirectory) return

        when (item.source) {
            FileBrowseSource.APP_PRIVATE, FileBrowseSource.INTERNAL_STORAGE -> {
                val localPath = item.localPath ?: return
                _uiState.update { it.copy(currentLocalPath = localPath) }
                refresh()
            }

            // SAF has no parent-path lookup here, so depth is tracked as a stack of (uri, name)
            // pairs. The top of the stack is what refresh lists.
            FileBrowseSource.SAF_TREE -> {
                val uri = item.contentUri ?: return
                _uiState.update { state ->
                    state.copy(safPathStack = state.safPathStack + (uri to item.name))
                }
                refresh()
            }

            FileBrowseSource.MEDIA_STORE -> Unit
        }
    }

    /**
     * Each source stops at its own root: local paths are compared against the root directory, and
     * the SAF stack never pops below its single root entry. MediaStore is flat, so it does
     * nothing.
     */
    fun navigateUp() {
        val state = _uiState.value
        when (state.source) {
            FileBrowseSource.APP_PRIVATE -> {
                val root = fileManager.appWorkspaceDir
                val current = File(state.currentLocalPath)
                // The parentFile null check also stops at the filesystem root if the current path
                // is outside the expected root.
                if (current.absolutePath != root.absolutePath && current.parentFile != null) {
                    _uiState.update { it.copy(currentLocalPath = current.parentFile.absolutePath) }
                    refresh()
                }
            }

            FileBrowseSource.INTERNAL_STORAGE -> {
                val root = fileManager.internalRootDir
                val current = File(state.currentLocalPath)
                if (current.absolutePath != root.absolutePath && current.parentFile != null) {
                    _uiState.update { it.copy(currentLocalPath = current.parentFile.absolutePath) }
                    refresh()
                }
            }

            FileBrowseSource.SAF_TREE -> {
                if (state.safPathStack.size > 1) {
                    _uiState.update { it.copy(safPathStack = it.safPathStack.dropLast(1)) }
                    refresh()
                }
            }

            FileBrowseSource.MEDIA_STORE -> Unit
        }
    }

    /**
     * The state snapshot is taken when the coroutine starts, and every branch lists the location
     * held in that snapshot. The first update marks loading, clears the previous error and
     * permission flags, and reloads SAF roots.
     */
    fun refresh() {
        viewModelScope.launch {
            val state = _uiState.value
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null,
                    needsAllFilesAccess = false,
                    needsMediaPermission = false,
                    persistedSafRoots = fileManager.getPersistedSafRoots(),
                )
            }

            when (state.source) {
                FileBrowseSource.APP_PRIVATE -> {
                    val workspace = fileManager.appWorkspaceDir
                    // A blank path falls back to the workspace, so the listing never uses an empty
                    // File.
                    val directory = File(state.currentLocalPath.ifBlank { workspace.absolutePath })
                    fileManager.listLocalDirectory(directory, FileBrowseSource.APP_PRIVATE)
                        .onSuccess { rawItems ->
                            _uiState.update {
                                it.copy(
                                    rawItems = rawItems,
                                    isLoading = false,
                                    canNavigateUp = directory.absolutePath != workspace.absolutePath,
                                )
                            }
                            // On failure only isLoading and errorMessage change, so the previous
                            // list stays on screen. On success rawItems is replaced first and the
                            // visible list is then rederived.
                            recomputeFiltered()
                        }
                        .onFailure { error ->
                            _uiState.update { it.copy(isLoading = false, errorMessage = error.message) }
                        }
                }

                FileBrowseSource.INTERNAL_STORAGE -> {
                    // Without all-files access, both lists are emptied and a flag is raised
                    // instead of an error, letting the UI ask for that access.
                    if (!fileManager.hasAllFilesAccess()) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                needsAllFilesAccess = true,
                                canNavigateUp = false,
                                rawItems = emptyList(),
                                items = emptyList(),
                            )
                        }
                        return@launch
                    }

                    val root = fileManager.internalRootDir
                    val directory = File(state.currentLocalPath.ifBlank { root.absolutePath })
                    fileManager.listLocalDirectory(directory, FileBrowseSource.INTERNAL_STORAGE)
                        .onSuccess { rawItems ->
                            _uiState.update {
                                it.copy(
                                    rawItems = rawItems,
                                    isLoading = false,
                                    canNavigateUp = directory.absolutePath != root.absolutePath,
                                )
                            }
                            recomputeFiltered()
                        }
                        .onFailure { error ->
                            _uiState.update { it.copy(isLoading = false, errorMessage = error.message) }
                        }
                }

                FileBrowseSource.SAF_TREE -> {
                    // An empty stack means no SAF root is selected. That case shows an empty list
                    // without an error.
                    val currentStackItem = state.safPathStack.lastOrNull()
                    if (currentStackItem == null) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                canNavigateUp = false,
                                rawItems = emptyList(),
                                items = emptyList(),
                            )
                        }
                        return@launch
                    }
                    // Only the first stack entry is the granted tree itself; deeper entries are
                    // child document URIs. For example, a stack of size 3 lists with isRoot false
                    // and allows navigating up.
                    val isRoot = state.safPathStack.size == 1
                    fileManager.listSafDirectory(
                        treeUri = currentStackItem.first,
                        isRoot = isRoot,
                    )
                        .onSuccess { rawItems ->
                            _uiState.update {
                                it.copy(
                                    rawItems = rawItems,
                                    isLoading = false,
                                    canNavigateUp = state.safPathStack.size > 1,
                                )
                            }
                            recomputeFiltered()
                        }
                        .onFailure { error ->
                            _uiState.update { it.copy(isLoading = false, errorMessage = error.message) }
                        }
                }

                FileBrowseSource.MEDIA_STORE -> {
                    // The permission check takes the filter, so a granted category can list while
                    // another still asks for permission.
                    val hasPermission = fileManager.hasMediaReadPermission(state.filter)
                    if (!hasPermission) {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                needsMediaPermission = true,
                                canNavigateUp = false,
                                rawItems = emptyList(),
                                items = emptyList(),
                            )
                        }
                        return@launch
                    }
                    fileManager.queryMediaStore(state.filter)
                        .onSuccess { rawItems ->
                            _uiState.update {
                                // MediaStore results are flat, so navigating up is always
                                // disabled.
                                it.copy(
                                    rawItems = rawItems,
                                    isLoading = false,
                                    canNavigateUp = false,
                                )
                            }
                            recomputeFiltered()
                        }
                        .onFailure { error ->
                            _uiState.update { it.copy(isLoading = false, errorMessage = error.message) }
                        }
                }
            }
        }
    }

    /**
     * Runs inside update, so it always filters the latest rawItems and settings. Directories
     * always pass the category filter so folders stay reachable. The query is trimmed and matched
     * case-insensitively; for example, " rep " matches "Report.pdf".
     */
    private fun recomputeFiltered() {
        _uiState.update { state ->
            val query = state.searchQuery.trim()
            val filtered = state.rawItems
                .filter { item ->
                    val categoryMatched = state.filter == FileCategoryFilter.ALL ||
                        item.isDirectory ||
                        item.category == state.filter
                    val queryMatched = query.isEmpty() || item.name.contains(query, ignoreCase = true)
                    categoryMatched && queryMatched
                }

            val comparator: Comparator<ManagedFileItem> = when (state.sortBy) {
                // Sorting on !isDirectory puts false first, so folders always come before files.
                FileSortBy.NAME -> compareBy<ManagedFileItem> { !it.isDirectory }.thenBy { it.name.lowercase() }
                FileSortBy.SIZE -> compareBy<ManagedFileItem> { !it.isDirectory }.thenBy { it.sizeBytes }
                FileSortBy.MODIFIED -> compareBy<ManagedFileItem> { !it.isDirectory }.thenBy { it.lastModifiedMs }
            }

            // Descending keeps folders on top and reverses order only within each group, rather
            // than reversing the whole list. For example, files of sizes 1, 5 and 3 sorted by size
            // descending come after all folders as 5, 3, 1.
            val sorted = if (state.sortAscending) {
                filtered.sortedWith(comparator)
            } else {
                val dirs = filtered.filter { it.isDirectory }
                val files = filtered.filter { !it.isDirectory }
                // 降序：文件夹内部按字段倒序，文件内部按字段倒序
                val reverseComparator: Comparator<ManagedFileItem> = when (state.sortBy) {
                    FileSortBy.NAME -> compareByDescending { it.name.lowercase() }
                    FileSortBy.SIZE -> compareByDescending { it.sizeBytes }
                    FileSortBy.MODIFIED -> compareByDescending { it.lastModifiedMs }
                }
                dirs.sortedWith(reverseComparator) + files.sortedWith(reverseComparator)
            }

            state.copy(items = sorted)
        }
    }

    /**
     * Both local sources create the folder in the current local path. map { Unit } gives every
     * branch the same Result<Unit> type.
     */
    fun createNewFolder(name: String, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            val state = _uiState.value
            val result = when (state.source) {
                FileBrowseSource.APP_PRIVATE,
                FileBrowseSource.INTERNAL_STORAGE,
                -> fileManager.createLocalFolder(File(state.currentLocalPath), name).map { Unit }

                // SAF creates the folder under the top of the path stack, which is the directory
                // being viewed.
                FileBrowseSource.SAF_TREE -> {
                    val parent = state.safPathStack.lastOrNull()?.first
                    if (parent == null) {
                        Result.failure(IllegalStateException("请先选择并授权 SAF 目录"))
                    } else {
                        fileManager.createSafFolder(parent, name).map { Unit }
                    }
                }

                // MediaStore has no directory to create in, so this returns a failure instead of
                // calling the manager.
                FileBrowseSource.MEDIA_STORE -> Result.failure(
                    UnsupportedOperationException("媒体分类视图不支持新建目录，请切换至 SAF 或本地目录"),
                )
            }

            result
                .onSuccess {
                    onMessage("已新建目录：$name")
                    refresh()
                }
                .onFailure { error ->
                    onMessage("新建目录失败：${error.message}")
                }
        }
    }

    /**
     * Only the local path in state is used, whatever source is selected. A blank path falls back
     * to the workspace.
     */
    fun createQuickNoteFile(fileName: String, content: String, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            val state = _uiState.value
            val targetDir = File(state.currentLocalPath.ifBlank { fileManager.appWorkspaceDir.absolutePath })
            fileManager.createSampleTextFile(
                targetDir = targetDir,
                fileName = fileName,
                text = content,
            ).onSuccess { created ->
                onMessage("已创建文件：${created.name}")
                refresh()
            }.onFailure { error ->
                onMessage("创建文件失败：${error.message}")
            }
        }
    }

    /**
     * The success message uses the requested name, not a name read back from storage.
     */
    fun rename(item: ManagedFileItem, newName: String, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            fileManager.renameItem(item, newName)
                .onSuccess {
                    onMessage("已重命名为：$newName")
                    refresh()
                }
                .onFailure { error ->
                    onMessage("重命名失败：${error.message}")
                }
        }
    }

    fun delete(item: ManagedFileItem, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            fileManager.deleteItem(item)
                .onSuccess {
                    onMessage("已删除：${item.name}")
                    refresh()
                }
                .onFailure { error ->
                    onMessage("删除失败：${error.message}")
                }
        }
    }

    /**
     * Runs synchronously without a coroutine and reports only failures. A missing error message is
     * replaced by a fixed fallback text.
     */
    fun openFile(item: ManagedFileItem, onMessage: (String) -> Unit) {
        fileManager.openWithSystemIntent(item).onFailure { error ->
            onMessage(
                "打开失败：${error.message ?: "未找到支持打开此文件类型的应用"}",
            )
        }
    }

    /**
     * Exactly one of targetLocalDir or targetSafTreeUri is expected. The background path treats a
     * null local directory as a SAF target.
     */
    fun transferFile(
        item: ManagedFileItem,
        targetLocalDir: File?,
        targetSafTreeUri: Uri?,
        move: Boolean,
        forceBackground: Boolean = false,
        onMessage: (String) -> Unit,
    ) {
        val actionName = if (move) "移动" else "复制"

        // 策略判定：小于 2MB 默认使用前台直接处理，大文件交给 WorkManager 托管
        val isSmallFile = !forceBackground && item.sizeBytes < (2 * 1024 * 1024L)

        if (isSmallFile) {
            viewModelScope.launch {
                fileManager.copyOrMoveDirect(
                    sourceItem = item,
                    targetLocalDir = targetLocalDir,
                    targetSafDirUri = targetSafTreeUri,
                    isMove = move,
                ).onSuccess {
                    onMessage("已$actionName：${item.name}")
                    refresh()
                }.onFailure { error ->
                    onMessage("${actionName}失败：${error.message}")
                }
            }
            // The early return keeps small files from also being enqueued.
            return
        }

        // 大文件或强制后台时，通过 WorkManager 提交仅含元数据的 Data
        val sourceType = when {
            item.localPath != null -> "LOCAL"
            item.source == FileBrowseSource.SAF_TREE -> "SAF"
            else -> "MEDIA"
        }
        val targetType = if (targetLocalDir != null) "LOCAL" else "SAF"
        val loc = item.localPath ?: item.contentUri?.toString() ?: ""
        val targetDirLoc = targetLocalDir?.absolutePath ?: targetSafTreeUri?.toString() ?: ""

        // Work input carries only strings and numbers describing the source and target. The worker
        // resolves them itself, and the same "operation" key is what the banner reads back.
        val data = Data.Builder()
            .putString("operation", if (move) "MOVE" else "COPY")
            .putString("source_type", sourceType)
            .putString("source_location", loc)
            .putString("source_name", item.name)
            .putString("source_mime", item.mimeType)
            .putLong("total_bytes", item.sizeBytes)
            .putString("target_type", targetType)
            .putString("target_dir_location", targetDirLoc)
            .build()

        // The "siqi_file_operation" tag ties this request to the banner observer. The worker's
        // result reaches the screen only through that banner, since this path never calls refresh.
        val request = OneTimeWorkRequest.Builder(FileOperationWorker::class.java)
            .setInputData(data)
            .addTag("siqi_file_operation")
            .addTag("siqi_work_all")
            .build()

        WorkManager.getInstance(appContext).enqueue(request)

        // Enqueueing returns at once, so this message confirms only that the task was submitted,
        // not that it finished.
        onMessage("已提交 WorkManager 后台${actionName}任务：${item.name}")
    }

}
