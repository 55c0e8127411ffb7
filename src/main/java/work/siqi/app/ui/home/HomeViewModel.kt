/*
 * Drives the home screen: three mutable filters (search text, archived toggle, error text) select
 * and label a repository session stream, which is combined with providers, projects and tasks into
 * one HomeUiState exposed as a StateFlow. Filter changes come in through onSearchQueryChange and
 * setShowArchived. Session actions launch on viewModelScope and report only through the caller's
 * callbacks, so any change to the list must come from the repository flows re-emitting. Preset
 * providers are ensured at construction and again before each new session.
 */
package work.siqi.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ProjectRepository
import work.siqi.app.domain.repository.TaskRepository
import work.siqi.app.domain.usecase.ManageProviderUseCase

/**
 * Hilt supplies the four collaborators; the class holds no state beyond the three filter flows, a
 * retry counter and the derived uiState.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val manageProviderUseCase: ManageProviderUseCase,
    private val projectRepository: ProjectRepository,
    private val taskRepository: TaskRepository
) : ViewModel() {

    /**
     * Empty or whitespace-only text counts as "no search", because the session stream checks
     * isNotBlank.
     */
    private val _searchQuery = MutableStateFlow("")
    private val _showArchived = MutableStateFlow(false)
    /**
     * Copied straight into HomeUiState.errorMessage; within this class it is only ever reset to null.
     */
    private val _manualErrorReload = MutableStateFlow<String?>(null)
    private val _retryTrigger = MutableStateFlow(0)

    init {
        // Make sure the preset providers are present
        viewModelScope.launch {
            manageProviderUseCase.ensurePresetProviders()
        }
    }

    /**
     * transformLatest cancels the previous repository subscription whenever either filter changes,
     * so results from an older query never reach the UI. A non-blank query takes priority and
     * carries the archived flag along; for example query "ab" with archived=true searches, while
     * "" with archived=true observes archived sessions.
     */
    private val filteredSessionsFlow = combine(_searchQuery, _showArchived) { q, a -> q to a }
        .transformLatest { (query, showArchived) ->
            if (query.isNotBlank()) {
                emitAll(chatRepository.searchSessions(query, showArchived))
            } else if (showArchived) {
                emitAll(chatRepository.observeArchivedSessions())
            } else {
                emitAll(chatRepository.observeActiveSessions())
            }
        }

    /**
     * Bundles the raw filter values so uiState can echo them back without a sixth combine
     * argument.
     */
    private data class FilterMeta(
        val query: String,
        val archived: Boolean,
        val error: String?
    )

    /**
     * Produces the FilterMeta that uiState echoes, taken straight from the filters rather than
     * from the session stream.
     */
    private val filterMetaFlow = combine(_searchQuery, _showArchived, _manualErrorReload) { q, a, err ->
        FilterMeta(q, a, err)
    }

    // Unified UI state combiner
    val uiState: StateFlow<HomeUiState> = _retryTrigger.transformLatest {
        emitAll(combine(
        filteredSessionsFlow,
        manageProviderUseCase.observeProvidersWithModels(),
        projectRepository.observeProjects(),
        taskRepository.observeTasks(),
        filterMetaFlow
    ) { sessions, providerList, projects, tasks, meta ->
        val activeEntry = providerList.firstOrNull { providerWithModels ->
            providerWithModels.models.any { it.isDefault }
        } ?: providerList.firstOrNull { it.provider.isReadyForChat }
        ?: providerList.firstOrNull()

        // Takes the chosen provider's default model, else its first model; null when no provider
        // exists or the provider has no models.
        val activeModelInfo = activeEntry?.models?.find { it.isDefault } ?: activeEntry?.models?.firstOrNull()
        // Counts providers that are not simulated and have an API key, whatever their
        // ready-for-chat flag says.
        val readyCount = providerList.count { !it.provider.isSimulated && it.provider.hasApiKey }

        HomeUiState(
            isLoading = false,
            searchQuery = meta.query,
            showArchived = meta.archived,
            sessions = sessions,
            projectsById = projects.associateBy { it.id },
            projectCount = projects.size,
            activeProvider = activeEntry?.provider,
            activeModel = activeModelInfo,
            configuredProviderCount = readyCount,
            recentTaskCount = tasks.size,
            errorMessage = meta.error
        )
    }
    .catch {
        // Any upstream exception replaces the whole state with an error-only HomeUiState. After
        // this the combined flow has finished, so later filter changes produce no new state until
        // clearErrorAndRetry restarts it.
        emit(
            HomeUiState(
                isLoading = false,
                errorMessage = it.message ?: "工作台数据读取失败"
            )
        )
    })
    }
    .stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = HomeUiState(isLoading = true)
    )

    /**
     * Only updates the filter; the list refreshes once the new repository stream emits.
     */
    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun setShowArchived(archived: Boolean) {
        _showArchived.value = archived
    }

    fun createNewSession(
        onCreated: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            manageProviderUseCase.ensurePresetProviders()
            val activeDefaultModel = manageProviderUseCase.getDefaultModel()
            // Falls back from the use case's default pair to the provider shown in uiState, then
            // to an empty id. uiState.value is the loading state if nothing has collected it yet.
            val providerId = activeDefaultModel?.first?.id ?: uiState.value.activeProvider?.id ?: ""
            val modelId = activeDefaultModel?.second?.modelId ?: uiState.value.activeModel?.modelId ?: "siqi-local-mock"

            // The result is delivered only through the callbacks, for example the new session's id
            // for navigation.
            when (val result = chatRepository.createSession("新对话", providerId, modelId)) {
                is AppResult.Success -> onCreated(result.data.id)
                is AppResult.Error -> onError(result.error.message)
                // Loading is not expected from a single call and is ignored, so neither callback
                // runs.
                AppResult.Loading -> Unit
            }
        }
    }

    fun renameSession(sessionId: String, newTitle: String, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = chatRepository.renameSession(sessionId, newTitle)) {
                is AppResult.Success -> onMessage("已重命名会话")
                is AppResult.Error -> onMessage(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun togglePinned(session: ChatSession, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            // Flips the flag of the snapshot passed in, not a fresh read, so a stale session
            // object toggles from its old value.
            val newPinned = !session.pinned
            when (val result = chatRepository.setSessionPinned(session.id, newPinned)) {
                is AppResult.Success -> onMessage(if (newPinned) "已置顶会话" else "已取消置顶")
                is AppResult.Error -> onMessage(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun toggleArchived(session: ChatSession, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            // Same snapshot rule as togglePinned; archiving moves the session between the archived
            // and active streams.
            val newArchived = !session.archived
            when (val result = chatRepository.setSessionArchived(session.id, newArchived)) {
                is AppResult.Success -> onMessage(if (newArchived) "已归档会话" else "已恢复到活跃会话")
                is AppResult.Error -> onMessage(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteSession(sessionId: String, onMessage: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = chatRepository.deleteSession(sessionId)) {
                is AppResult.Success -> onMessage("已删除会话及其消息记录")
                is AppResult.Error -> onMessage(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * Clears the error text that uiState shows as errorMessage.
     */
    fun clearErrorAndRetry() {
        _manualErrorReload.value = null
        _retryTrigger.value += 1
    }
}
