/*
 * Turns the repository's request-history stream into dev-screen state that holds only the number
 * of recorded requests.
 */
package work.siqi.app.ui.dev

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import work.siqi.app.domain.repository.HttpHistoryRepository

/**
 * 开发者入口的业务逻辑入口。
 * 只从仓库层读取状态，不直接依赖 UI。
 */
class DevViewModel @Inject constructor(
    httpHistoryRepository: HttpHistoryRepository,
) : ViewModel() {

    /**
     * The upstream stays active only while collected, and for 5 seconds after the last collector
     * leaves. Collectors see the default DevUiState() until history first emits.
     */
    val uiState: StateFlow<DevUiState> = httpHistoryRepository
        .observeHistory()
        .map { history ->
            DevUiState(
                httpHistoryCount = history.size,
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = DevUiState(),
        )
}
