/*
 * Backs a screen that drives the app's home-screen widgets: it edits, saves and deletes quick
 * notes, toggles the pomodoro timer, refreshes all widgets and asks the launcher to pin one.
 * User-edited fields live in a private mutable flow, which is combined with the repository's note
 * stream and the timer bus into the single state the screen observes. Every successful note change
 * writes the latest-note mirror through SiqiWidgetShared before refreshing widgets, so a refreshed
 * widget reads the new mirror. Outcomes go back to the caller through an onFeedback callback, not
 * through state.
 */
package work.siqi.app.ui.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.repository.QuickNoteRepository
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.widget.SiqiWidgetShared

@HiltViewModel
class WidgetsViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val quickNoteRepository: QuickNoteRepository
) : ViewModel() {

    /**
     * Holds only the edited fields and the refresh count; notes and timerState are
     * overwritten by the combine below, so setting them here never reaches uiState.
     */
    private val internalState = MutableStateFlow(WidgetsUiState())

    /**
     * Emits whenever any of the three sources emits; WhileSubscribed(5000) keeps the upstreams
     * collected for 5 seconds after the last collector leaves, so a quick configuration change
     * does not restart them, and collectors see a default WidgetsUiState until the first combined
     * value.
     */
    val uiState: StateFlow<WidgetsUiState> = combine(
        internalState,
        quickNoteRepository.observeNotes(limit = 30),
        TimerServiceBus.state
    ) { state, notes, timer ->
        state.copy(notes = notes, timerState = timer)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = WidgetsUiState()
    )

    fun onNoteTitleChange(value: String) {
        internalState.update { it.copy(quickNoteTitle = value) }
    }

    fun onNoteContentChange(value: String) {
        internalState.update { it.copy(quickNoteContent = value) }
    }

    /**
     * Reads the current snapshot synchronously before launching; content that is empty or only
     * whitespace aborts with feedback and nothing is saved.
     */
    fun saveQuickNoteInstant(onFeedback: (String) -> Unit) {
        val content = internalState.value.quickNoteContent.trim()
        if (content.isEmpty()) {
            onFeedback("请输入笔记内容后再保存")
            return
        }

        // A blank title falls back to the first line of content cut to 20 characters, e.g. content
        // "Buy milk\nand eggs" gives the title "Buy milk".
        val title = internalState.value.quickNoteTitle.trim().ifBlank {
            content.lineSequence().firstOrNull()?.take(20) ?: "快速笔记"
        }

        // createdAt and updatedAt share one timestamp, so a new note starts out unmodified.
        val now = System.currentTimeMillis()
        val note = QuickNote(
            id = UUID.randomUUID().toString(),
            title = title,
            content = content,
            source = "4x1 快速笔记小组件",
            tags = "速记",
            createdAt = now,
            updatedAt = now
        )

        viewModelScope.launch {
            when (val result = quickNoteRepository.saveNote(note)) {
                is AppResult.Success -> {
                    // 点击保存后立即可见：先同步最新笔记镜像，再刷新全部小组件。
                    SiqiWidgetShared.saveLatestNoteMirror(
                        context = appContext,
                        title = note.title,
                        content = note.content,
                        updatedAt = note.updatedAt
                    )
                    SiqiWidgetShared.refreshAllWidgets(appContext)
                    // Inputs are cleared only after a successful save, so a failed save keeps the
                    // user's text for a retry.
                    internalState.update { it.copy(quickNoteTitle = "", quickNoteContent = "") }
                    onFeedback("已保存快速笔记并同步刷新 4x1 桌面小组件")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                // Loading produces no feedback at all.
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteQuickNote(id: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = quickNoteRepository.deleteNote(id)) {
                is AppResult.Success -> {
                    // After a deletion the mirror is rebuilt from whichever note is now latest;
                    // with no notes left it becomes an empty title and content with updatedAt 0.
                    val latest = quickNoteRepository.getLatestNote()
                    SiqiWidgetShared.saveLatestNoteMirror(
                        context = appContext,
                        title = latest?.title ?: "",
                        content = latest?.content.orEmpty(),
                        updatedAt = latest?.updatedAt ?: 0L
                    )
                    // 删除了数据库里的笔记，立即向全部小组件发送刷新信号。
                    SiqiWidgetShared.refreshAllWidgets(appContext)
                    onFeedback("已删除笔记并刷新小组件")
                }
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun togglePomodoro(onFeedback: (String) -> Unit) {
        val timer = TimerServiceBus.state.value
        // Only a pomodoro that is both active and running is paused or resumed; any other state,
        // including another mode running, goes to start in POMODORO mode.
        if (timer.activeMode == TimerMode.POMODORO && timer.isRunning) {
            TimerForegroundService.togglePauseResume(appContext)
            onFeedback("已切换番茄钟运行/暂停状态")
        } else {
            val started = TimerForegroundService.start(appContext, TimerMode.POMODORO)
            onFeedback(if (started) "已启动番茄钟并同步更新 2x2 番茄钟小组件" else "启动番茄钟服务失败")
        }
        // The widget refresh is launched whichever branch ran and whether or not the start
        // succeeded.
        viewModelScope.launch {
            SiqiWidgetShared.refreshAllWidgets(appContext)
        }
    }

    fun refreshAllWidgets(onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // The mirror is rewritten only when a note exists; with no notes the previous mirror
            // is left as it is.
            val latest = quickNoteRepository.getLatestNote()
            if (latest != null) {
                SiqiWidgetShared.saveLatestNoteMirror(
                    context = appContext,
                    title = latest.title,
                    content = latest.content,
                    updatedAt = latest.updatedAt
                )
            }
            // Only the refresh call is guarded here: a throw from it becomes failure feedback and
            // leaves lastRefreshCount unchanged.
            runCatching {
                SiqiWidgetShared.refreshAllWidgets(appContext)
            }.onSuccess {
                // 刷新成功后累加刷新计数。
                internalState.update { it.copy(lastRefreshCount = it.lastRefreshCount + 1) }
                onFeedback("已向全部 3 款 Glance 小组件发送刷新信号")
            }.onFailure { throwable ->
                onFeedback("小组件刷新失败：${throwable.message ?: "未知异常"}")
            }
        }
    }

    fun requestPinWidget(kind: SiqiWidgetKind, onFeedback: (String) -> Unit) {
        val manager = AppWidgetManager.getInstance(appContext)
        // When the launcher cannot pin widgets, the user is sent to manual placement and no
        // request is made.
        if (!manager.isRequestPinAppWidgetSupported) {
            onFeedback("当前桌面不支持自动固定，请长按手机桌面空白处 → 小组件 → 选择「思祈.Work」添加")
            return
        }

        val componentName = ComponentName(
            appContext,
            kind.receiverClass
        )
        // A false return and a thrown exception both map to false; the null extras and null
        // success callback mean the app is not told when the widget is actually placed.
        val success = runCatching {
            manager.requestPinAppWidget(componentName, null, null)
        }.getOrDefault(false)

        // Success only means the request was handed to the launcher; the user still has to confirm
        // it in the system dialog.
        onFeedback(
            if (success) {
                "已向系统桌面发起添加「${kind.sizeSpec} ${kind.title}」请求，请在系统弹窗中确认"
            } else {
                "当前桌面暂未响应一键固定，请按下方系统引导手动长按桌面添加"
            }
        )
    }
}
