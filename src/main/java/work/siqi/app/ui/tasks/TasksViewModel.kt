/*
 * Drives the background-task screen by merging four sources into one StateFlow of TasksUiState:
 * persisted task records, WorkManager entries tagged siqi_work_all, the foreground-service state
 * from ForegroundTaskBus, and the chosen filter. Each WorkInfo is turned into a LiveWorkItem row
 * by the private toLiveWorkItem extension. The action methods enqueue one-time or periodic
 * WorkManager requests, start or cancel the foreground service, and cancel, retry, prune or delete
 * work. Most of them also write a matching TaskRecord through TaskRepository, so the record list
 * follows the work. Every request carries the siqi_work_all tag, and that tag is what makes it
 * appear in the combined flow. Results go back to the caller as a string through onFeedback, often
 * from a viewModelScope coroutine after the repository write.
 */
package work.siqi.app.ui.tasks

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.repository.TaskRepository
import work.siqi.app.service.ForegroundTaskBus
import work.siqi.app.service.TaskProgressForegroundService
import work.siqi.app.worker.SyncWorker
import work.siqi.app.worker.TaskWorker

/**
 * 后台任务监控页 ViewModel。
 * 
 * 核心职责：
 * 1. 采集 WorkManager 后台执行记录 (WorkInfo Flow)，转换为易于列表展示的 [LiveWorkItem]。
 * 2. 维护本地持久化的任务记录 (TaskRecord)，对接 [TaskRepository]。
 * 3. 响应 [ForegroundTaskBus] 发出的进程级前台任务状态信息。
 * 4. 响应 UI 下达创建后台任务、启停定时任务、重试任务、取消或删除任务的指令。
 */
@HiltViewModel
class TasksViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val taskRepository: TaskRepository,
) : ViewModel() {

    /**
     * Taken from the application context rather than an Activity, so holding it for the
     * ViewModel's whole lifetime does not keep a screen alive.
     */
    private val workManager = WorkManager.getInstance(appContext)
    /**
     * Starts at ALL. The combine below only copies this value into TasksUiState, and the task and
     * work lists are passed through unfiltered.
     */
    private val selectedFilter = MutableStateFlow(TaskFilter.ALL)
    
    // 监听 WorkManager 中统一打有 "siqi_work_all" 标签的后台任务执行信息流 (发射 WorkInfo 集合)
    private val allWorkInfos = workManager.getWorkInfosByTagFlow("siqi_work_all")

    /**
     * 混合四个业务数据流的组合状态 (StateFlow)，用于构造首页展示状态 [TasksUiState]。
     * 1. 本地任务列表流：taskRepository.observeTasks()
     * 2. 后台 Work 执行流：allWorkInfos
     * 3. 前台任务进程内常驻状态流：ForegroundTaskBus.state
     * 4. 页面筛选条件：selectedFilter
     */
    val uiState: StateFlow<TasksUiState> = combine(
        taskRepository.observeTasks(),
        allWorkInfos,
        ForegroundTaskBus.state,
        selectedFilter,
    ) { tasks, workInfos, fgState, filter ->
        // 将 Android Work SDK 底层返回的运行中/等待中系统任务，转换为 UI 干净、可读的 LiveWorkItem
        val liveWorkItems = workInfos
            .map { it.toLiveWorkItem() }
            // 以运行中、排队中优先排序展示
            .sortedByDescending { item ->
                item.status == TaskStatus.RUNNING || item.status == TaskStatus.QUEUED
            }

        // 抽查后台 WorkManager 定时同步任务，判定定时开关的状态
        val isPeriodicSyncScheduled = workInfos.any {
            // A periodic request sits in ENQUEUED between runs, so ENQUEUED or RUNNING with the
            // periodic tag means the schedule is active. A cancelled periodic entry still in the
            // history does not count.
            it.tags.contains("siqi_work_periodic") &&
                (it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING)
        }

        // liveWorkItems puts active items first: sortedByDescending on a Boolean ranks true above
        // false and, being stable, keeps WorkManager's order inside each group, so [SUCCEEDED,
        // RUNNING, QUEUED] becomes [RUNNING, QUEUED, SUCCEEDED]. combine emits only after all four
        // sources have emitted once, so the isLoading = true initial value lasts until then. If
        // any source throws, catch emits a state with only isLoading and errorMessage set.
        TasksUiState(
            isLoading = false,
            selectedFilter = filter,
            liveWorkItems = liveWorkItems,
            tasks = tasks,
            foregroundTask = fgState,
            isPeriodicSyncScheduled = isPeriodicSyncScheduled,
        )
    }.catch { emit(TasksUiState(isLoading = false, errorMessage = it.message ?: "任务列表读取失败")) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            // 初始默认加载状态
            TasksUiState(isLoading = true),
        )

    /**
     * 用户切换顶部筛选标签。
     * @param filter 新的筛选值。
     */
    fun selectFilter(filter: TaskFilter) {
        // StateFlow drops a value equal to the current one, so choosing the selected filter again
        // triggers no recombination.
        selectedFilter.value = filter
    }

    /**
     * 下达入队一次性后台元数据同步任务。
     * @param onFeedback 反馈信息回调。
     */
    fun enqueueSyncWorker(onFeedback: (String) -> Unit) {
        // The random id becomes both the TaskRecord id and the worker's task_id input, so the
        // worker receives the id of the record created for it.
        val taskId = "sync-${UUID.randomUUID()}"
        // The request is built before the coroutine starts, so request.id already exists and can
        // be stored in the record as workRequestId.
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .addTag("siqi_work_all")
            .addTag("siqi_work_sync")
            .setInputData(workDataOf("task_id" to taskId))
            .build()

        // The record is upserted before enqueue, so a QUEUED row exists before the worker can run.
        // If upsertTask throws, the coroutine stops and the request is never enqueued.
        viewModelScope.launch {
            // 在业务库预插入任务记录，状态为 QUEUED (排队中)
            val now = System.currentTimeMillis()
            taskRepository.upsertTask(
                TaskRecord(
                    id = taskId,
                    title = "工作区元数据同步",
                    category = "后台同步",
                    status = TaskStatus.QUEUED,
                    progress = 0,
                    summary = "已加入 WorkManager 调度队列…",
                    createdAt = now,
                    updatedAt = now,
                    workRequestId = request.id.toString(),
                ),
            )
            // 正式提交请求至 WorkManager
            workManager.enqueue(request)
            onFeedback("已通过 WorkManager 提交后台同步任务")
        }
    }

    /**
     * 开启或取消后台周期性同步 PeriodicWork (15分钟频次)。
     * @param onFeedback 交互反馈回调。
     */
    fun togglePeriodicSync(onFeedback: (String) -> Unit) {
        // The decision reads the last state computed by uiState, so the toggle flips whatever the
        // combine last saw for the periodic tag.
        if (uiState.value.isPeriodicSyncScheduled) {
            // 取消当前调度周期
            workManager.cancelUniqueWork("siqi_periodic_sync")
            onFeedback("已取消 15 分钟定时同步任务")
        } else {
            // Fifteen minutes is WorkManager's minimum periodic interval. No TaskRecord is written
            // and no task_id is passed, so this work appears only as a LiveWorkItem. Under the
            // UPDATE policy, an existing unique work named siqi_periodic_sync gets the new spec
            // without being cancelled.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .addTag("siqi_work_all")
                .addTag("siqi_work_sync")
                .addTag("siqi_work_periodic")
                .setInputData(workDataOf("is_periodic" to true))
                .build()
            // 以唯一工作模式 (UPDATE 策略) 挂载到系统
            workManager.enqueueUniquePeriodicWork(
                "siqi_periodic_sync",
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
            onFeedback("已注册每 15 分钟定时同步任务（WorkManager PeriodicWork）")
        }
    }

    /**
     * 创建一个仿真的通用样本后台任务。
     * @param titleOverride 任务标题覆盖。
     * @param categoryOverride 任务类别覆盖。
     * @param simulateFailure 测试用的模拟失败标记。
     * @param onFeedback 反馈提示回调。
     */
    fun enqueueSampleTaskWorker(
        titleOverride: String? = null,
        categoryOverride: String? = null,
        simulateFailure: Boolean = false,
        onFeedback: (String) -> Unit,
    ) {
        // Counts the records in the last computed state, so with 3 records the default title ends
        // in #4.
        val sequence = uiState.value.tasks.size + 1
        val id = "task-${UUID.randomUUID()}"
        val title = titleOverride ?: "本地索引校验 #$sequence"
        val category = categoryOverride ?: "后台任务"
        
        // TaskWorker receives the record id, title, category, a 650 ms step delay and the failure
        // flag as input data.
        val request = OneTimeWorkRequestBuilder<TaskWorker>()
            .addTag("siqi_work_all")
            .addTag("siqi_work_general")
            .setInputData(
                workDataOf(
                    "task_id" to id,
                    "task_title" to title,
                    "task_category" to category,
                    "step_delay_ms" to 650L,
                    "simulate_failure" to simulateFailure,
                ),
            )
            .build()

        // As with the sync task, the QUEUED record is written first and the request is enqueued
        // only after upsertTask returns.
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            taskRepository.upsertTask(
                TaskRecord(
                    id = id,
                    title = title,
                    category = category,
                    status = TaskStatus.QUEUED,
                    progress = 0,
                    summary = "已入队等待 WorkManager 执行…",
                    createdAt = now,
                    updatedAt = now,
                    workRequestId = request.id.toString(),
                ),
            )
            workManager.enqueue(request)
            onFeedback("已提交 WorkManager 后台任务「$title」")
        }
    }

    /**
     * 下达启动系统级前台服务以执行耗时的工作空间巡检。
     * @param onFeedback 交互反馈传递。
     */
    fun startForegroundProgressTask(onFeedback: (String) -> Unit) {
        // start reports success as a Boolean, and false selects the failure message. No TaskRecord
        // is written here; the service's progress reaches the screen through
        // ForegroundTaskBus.state.
        val started = TaskProgressForegroundService.start(appContext, "前台工作区全量巡检")
        onFeedback(
            if (started) {
                "已启动前台 Service 任务（可在系统通知栏查看实时进度条并取消）"
            } else {
                "启动前台服务失败，请检查通知权限"
            },
        )
    }

    /**
     * 发送取消指令以停止该前台进程级任务。
     * @param onFeedback 反馈提示回调。
     */
    fun cancelForegroundProgressTask(onFeedback: (String) -> Unit) {
        // Only sends the cancel request, so the feedback confirms the sending, not that the
        // service has stopped.
        TaskProgressForegroundService.cancel(appContext)
        onFeedback("已发送取消信号给前台任务服务")
    }

    /**
     * 直接通过 WorkRequest ID 取消系统排队或执行中的工作。
     * @param workId 任务的唯一标识 UUID。
     * @param onFeedback 反馈回调。
     */
    fun cancelWorkById(workId: UUID, onFeedback: (String) -> Unit) {
        // The cancel goes to WorkManager at once. The record is then found by matching
        // workRequestId in the current state, and only a QUEUED or RUNNING record becomes
        // CANCELLED, so finished records keep their final status.
        workManager.cancelWorkById(workId)
        viewModelScope.launch {
            // 同步更新本地落库任务表中的对应状态记录
            val linked = uiState.value.tasks.firstOrNull { it.workRequestId == workId.toString() }
            if (linked != null && linked.status in listOf(TaskStatus.QUEUED, TaskStatus.RUNNING)) {
                taskRepository.upsertTask(
                    linked.copy(
                        status = TaskStatus.CANCELLED,
                        summary = "已请求 WorkManager 取消该任务",
                        updatedAt = System.currentTimeMillis(),
                    ),
                )
            }
            // Sent whether or not a linked record was found or updated.
            onFeedback("已向 WorkManager 发送取消指令")
        }
    }

    /**
     * 通过本地任务记录对象，下达完整的业务指令到系统进行取消操作。
     * @param task 本地任务记录。
     * @param onFeedback 操作成功反馈。
     */
    fun cancelTaskRecord(task: TaskRecord, onFeedback: (String) -> Unit) {
        // 取消附加的 Work
        task.workRequestId?.let { rawId ->
            runCatching { UUID.fromString(rawId) }.getOrNull()?.let(workManager::cancelWorkById)
        }
        // 如果记录是当前进程内活动的前台服务任务，则向 Service 发通信取消
        val fg = uiState.value.foregroundTask
        // Above, a workRequestId that does not parse as a UUID is dropped through runCatching and
        // no WorkManager cancel is sent. The foreground service is cancelled only when this
        // record's id is the id of the running foreground task.
        if (task.id == fg.taskId && fg.isRunning) {
            TaskProgressForegroundService.cancel(appContext)
        }
        viewModelScope.launch {
            // Unlike cancelWorkById, this marks the record CANCELLED whatever its current status.
            taskRepository.upsertTask(
                task.copy(
                    status = TaskStatus.CANCELLED,
                    summary = "任务已取消",
                    updatedAt = System.currentTimeMillis(),
                ),
            )
            onFeedback("已取消任务「${task.title}」")
        }
    }

    /**
     * 针对失败或取消的持久化任务进行重试触发。
     * @param task 选定的持久化任务。
     * @param onFeedback 交互反馈回调。
     */
    fun retryTaskRecord(task: TaskRecord, onFeedback: (String) -> Unit) {
        // A retry always creates a new record and request; the old record is left unchanged. Sync
        // categories start a new one-time sync, and the foreground category restarts the service.
        // Any other category enqueues a sample task titled with a retry suffix, with failure
        // simulation turned off.
        when (task.category) {
            "后台同步", "定时同步", "系统同步" -> enqueueSyncWorker(onFeedback)
            "前台服务任务" -> startForegroundProgressTask(onFeedback)
            else -> enqueueSampleTaskWorker(
                titleOverride = "${task.title}（重试）",
                categoryOverride = task.category,
                simulateFailure = false,
                onFeedback = onFeedback,
            )
        }
    }

    /**
     * 根据 Live 列表的 UI 实体，执行对应的重试操作。
     * @param item 选定的在线对象。
     * @param onFeedback 交互反馈回调。
     */
    fun retryLiveWorkItem(item: LiveWorkItem, onFeedback: (String) -> Unit) {
        // Matches a substring of the display category, so both sync labels from toLiveWorkItem,
        // periodic included, lead to a one-time sync rather than a new schedule.
        if (item.category.contains("同步")) {
            enqueueSyncWorker(onFeedback)
        } else {
            enqueueSampleTaskWorker(
                titleOverride = "${item.title}（重试）",
                categoryOverride = item.category,
                onFeedback = onFeedback,
            )
        }
    }

    /**
     * 调用系统工作缓存清理方法，删除已完成的后台工作历史记录。
     * @param onFeedback 反馈。
     */
    fun pruneFinishedWork(onFeedback: (String) -> Unit) {
        // Removes finished entries from WorkManager's store, so they drop out of allWorkInfos.
        // TaskRecord rows are not touched.
        workManager.pruneWork()
        onFeedback("已清理已完成的 WorkManager 历史队列项")
    }

    /**
     * 从本地库中删除一条任务历史记录。
     * @param taskId 任务的唯一 ID。
     * @param onFeedback 交互反馈回调。
     */
    fun deleteTask(taskId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Success and Error both send feedback, while Loading sends none.
            when (val result = taskRepository.deleteTask(taskId)) {
                is AppResult.Success -> onFeedback("已删除任务记录")
                is AppResult.Error -> onFeedback(result.error.message)
                is AppResult.Loading -> Unit // 忽略非终结状态
            }
        }
    }

    /**
     * 将 Android SDK 的 WorkInfo 对象转换成便于列表 UI 展示和处理的 [LiveWorkItem]。
     * 按任务的 Tags 层次结构解析具体业务分类及进度数据。
     */
    private fun WorkInfo.toLiveWorkItem(): LiveWorkItem {
        // The when covers every WorkInfo.State. BLOCKED means waiting on prerequisite work and is
        // shown as QUEUED.
        val mappedStatus = when (state) {
            WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED -> TaskStatus.QUEUED
            WorkInfo.State.RUNNING -> TaskStatus.RUNNING
            WorkInfo.State.SUCCEEDED -> TaskStatus.SUCCEEDED
            WorkInfo.State.FAILED -> TaskStatus.FAILED
            WorkInfo.State.CANCELLED -> TaskStatus.CANCELLED
        }
        // The checks below run in the order file, periodic, sync. A periodic request also carries
        // siqi_work_sync, so testing isPeriodic first gives it the periodic label.
        val isFile = "siqi_file_operation" in tags
        val isPeriodic = "siqi_work_periodic" in tags
        val isSync = "siqi_work_sync" in tags
        val displayCategory = when {
            isFile -> "文件后台操作"
            isPeriodic -> "定时同步任务"
            isSync -> "后台同步"
            else -> "后台任务"
        }
        val progressData = progress
        // Only RUNNING reads the worker's progress value. SUCCEEDED is fixed at 100 and every
        // other state at 0, so a FAILED item that stopped at 60% shows 0.
        val displayProgress = when (state) {
            WorkInfo.State.RUNNING -> progressData.getInt("progress", -1)
                .takeIf { it >= 0 } ?: progressData.getInt("progress", 0)
            WorkInfo.State.SUCCEEDED -> 100
            else -> 0
        }
        // File and general titles come from progress data, then output data, then a default. Sync
        // titles are fixed strings.
        val liveTitle = when {
            isFile -> progressData.getString("file_name")
                ?: outputData.getString("file_name")
                ?: "大文件操作"
            isPeriodic -> "周期工作区同步（每 15 分钟）"
            isSync -> "工作区元数据同步"
            else -> progressData.getString("task_title")
                ?: outputData.getString("task_title")
                ?: "后台巡检任务"
        }
        val errorOut = outputData.getString("error")
            ?: outputData.getString("error")
            ?: outputData.getString("error")
            ?: "执行失败，可点击重试"
        // Failed items show the worker's error output, or a default hint to retry. A periodic
        // ENQUEUED item gets its own text for waiting on the next window.
        val liveSummary = when (state) {
            WorkInfo.State.ENQUEUED -> if (isPeriodic) "定时周期已就绪，等待下一次调度窗口" else "排队等待系统调度"
            WorkInfo.State.BLOCKED -> "等待前置条件满足"
            WorkInfo.State.RUNNING -> progressData.getString("stage") ?: "进度 $displayProgress%"
            WorkInfo.State.SUCCEEDED -> outputData.getString("summary") ?: "执行成功"
            WorkInfo.State.FAILED -> errorOut
            WorkInfo.State.CANCELLED -> "任务已取消，可点击重试"
        }
        // id is the WorkRequest UUID that cancelWorkById accepts. canCancel covers the three
        // non-final states, and canRetry covers FAILED or CANCELLED except file operations.
        return LiveWorkItem(
            id = id,
            title = liveTitle,
            category = displayCategory,
            status = mappedStatus,
            progress = displayProgress,
            detail = liveSummary,
            isPeriodic = isPeriodic,
            canCancel = state == WorkInfo.State.ENQUEUED ||
                state == WorkInfo.State.RUNNING ||
                state == WorkInfo.State.BLOCKED,
            canRetry = (state == WorkInfo.State.FAILED || state == WorkInfo.State.CANCELLED) &&
                !isFile,
        )
    }
}
