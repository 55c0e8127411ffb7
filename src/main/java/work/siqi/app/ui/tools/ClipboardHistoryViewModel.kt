/*
 * Keeps the clipboard history screen's state: a search query picks which repository history stream
 * is observed, and that stream is combined with the shared monitoring flag into one UI state.
 * Capture, delete and clear run in viewModelScope and never touch the state directly; the list
 * refreshes only through the observed repository flow.
 */
package work.siqi.app.ui.tools

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import work.siqi.app.domain.repository.ClipboardHistoryRepository
import work.siqi.app.service.ClipboardMonitorBus

@HiltViewModel
class ClipboardHistoryViewModel @Inject constructor(
    private val repository: ClipboardHistoryRepository,
) : ViewModel() {
    private val queryFlow = MutableStateFlow("")

    /**
     * flatMapLatest cancels the previous query's observation on each change, so results for an old
     * query never overwrite newer ones.
     */
    private val itemsFlow = queryFlow.flatMapLatest { repository.observeHistory(it) }

    val uiState: StateFlow<ClipboardHistoryUiState> = combine(
        queryFlow,
        ClipboardMonitorBus.isMonitoring,
        itemsFlow,
    ) { query, monitoring, items ->
        ClipboardHistoryUiState(
            query = query,
            isMonitoring = monitoring,
            items = items,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = ClipboardHistoryUiState(),
    )

    fun setQuery(value: String) {
        queryFlow.value = value
    }

    fun captureText(
        content: String,
        source: String = "手动捕获",
        onDone: (Boolean) -> Unit = {},
    ) {
        viewModelScope.launch {
            // Empty or whitespace-only content is rejected without a repository call.
            if (content.isBlank()) {
                onDone(false)
                return@launch
            }
            repository.recordClip(content = content, source = source)
            // onDone(true) runs only after recordClip returns; if it throws, onDone is never
            // called.
            onDone(true)
        }
    }

    fun deleteItem(id: String) {
        viewModelScope.launch {
            repository.deleteRecord(id)
        }
    }

    fun clearAll() {
        viewModelScope.launch {
            repository.clearAll()
        }
    }
}
