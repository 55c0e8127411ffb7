/*
 * Backs a project detail screen: it reads the project id from saved navigation state and merges
 * the live project and its sessions into one UI state. It also runs save, create-session and
 * delete-session actions on the view model scope. Their outcomes go to caller-supplied callbacks,
 * not into the state flow.
 */
package work.siqi.app.ui.projects

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import work.siqi.app.core.AppResult
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.usecase.ManageProjectUseCase

@HiltViewModel
class ProjectDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val manageProjectUseCase: ManageProjectUseCase,
    private val chatRepository: ChatRepository
) : ViewModel() {
    /**
     * When the "projectId" entry is absent, an empty string is used, and it is still passed to
     * every call below.
     */
    private val projectId: String = savedStateHandle["projectId"] ?: ""

    /**
     * The state stays at the loading value until both flows have emitted once. After that, any
     * emission from either flow rebuilds the whole state. Upstream collection stops 5 s after the
     * last subscriber leaves, so a quick configuration change keeps it running.
     */
    val uiState: StateFlow<ProjectDetailUiState> = combine(
        manageProjectUseCase.observeProject(projectId),
        manageProjectUseCase.observeProjectSessions(projectId)
    ) { project, sessions ->
        ProjectDetailUiState(isLoading = false, project = project, sessions = sessions)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000L),
        initialValue = ProjectDetailUiState(isLoading = true)
    )

    fun saveProjectDetails(
        name: String,
        description: String,
        systemPrompt: String,
        knowledge: String,
        onFeedback: (String) -> Unit
    ) {
        viewModelScope.launch {
            // The success message shows the name returned by the use case, not the name argument.
            when (val result = manageProjectUseCase.saveProject(projectId, name, description, systemPrompt, knowledge)) {
                is AppResult.Success -> onFeedback("已保存项目「${result.data.name}」的提示词与知识备注")
                is AppResult.Error -> onFeedback(result.error.message)
                // A Loading result triggers no callback.
                AppResult.Loading -> Unit
            }
        }
    }

    fun createSessionInProject(onCreated: (String) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            // Only the new session's id is handed to the caller.
            when (val result = manageProjectUseCase.createSessionInProject(projectId)) {
                is AppResult.Success -> onCreated(result.data.id)
                is AppResult.Error -> onError(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }

    fun deleteSession(sessionId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            // Deletion goes to the chat repository directly, bypassing the project use case.
            when (val result = chatRepository.deleteSession(sessionId)) {
                is AppResult.Success -> onFeedback("已删除该项目会话")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }
}
