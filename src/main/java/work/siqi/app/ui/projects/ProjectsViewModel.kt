/*
 * Exposes the project list, each project paired with its count of active sessions, as a StateFlow,
 * and runs save and delete through the project use case with results reported by callbacks. The UI
 * state is rebuilt whenever either the project flow or the active-session flow emits. The save and
 * delete methods never write uiState themselves, so any list change reaches the screen through
 * those observed flows.
 */
package work.siqi.app.ui.projects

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
class ProjectsViewModel @Inject constructor(
    private val manageProjectUseCase: ManageProjectUseCase,
    chatRepository: ChatRepository,
) : ViewModel() {

    /**
     * Starts in the loading state. WhileSubscribed(5_000) keeps both sources collected for five
     * seconds after the last subscriber leaves, so a brief gap such as a configuration change does
     * not restart them.
     */
    val uiState: StateFlow<ProjectsUiState> = combine(
        manageProjectUseCase.observeProjects(),
        chatRepository.observeActiveSessions(),
    ) { projects, sessions ->
        // Count active sessions per project, ignoring sessions without a project
        val grouped = sessions
            .filter { !it.projectId.isNullOrBlank() }
            .groupingBy { it.projectId!! }
            .eachCount()
        // A project with no matching sessions gets a count of 0. For example, sessions with
        // project ids a, a and b give a→2 and b→1, while a project c gets 0.
        ProjectsUiState(
            isLoading = false,
            items = projects.map { space ->
                ProjectListItem(
                    project = space,
                    sessionCount = grouped[space.id] ?: 0,
                )
            },
        )
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ProjectsUiState(isLoading = true),
        )

    fun saveProject(
        id: String?,
        name: String,
        description: String,
        systemPrompt: String,
        knowledge: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            when (val result = manageProjectUseCase.saveProject(id, name, description, systemPrompt, knowledge)) {
                is AppResult.Success -> {
                    // A null id means the project was created, any other id means it was updated.
                    // Both messages use the name returned in the result.
                    val msg = if (id == null) "已创建项目空间「${result.data.name}」" else "已更新项目空间「${result.data.name}」"
                    onSuccess(msg)
                }
                is AppResult.Error -> onError(result.error.message)
                // A Loading result invokes neither callback, so the caller gets no feedback in
                // that case.
                AppResult.Loading -> Unit
            }
        }
    }

    /**
     * Success and error both go to onFeedback, so the callback alone does not tell the caller
     * which one happened.
     */
    fun deleteProject(projectId: String, onFeedback: (String) -> Unit) {
        viewModelScope.launch {
            when (val result = manageProjectUseCase.deleteProject(projectId)) {
                is AppResult.Success -> onFeedback("已删除项目空间（关联会话已保留到普通会话列表）")
                is AppResult.Error -> onFeedback(result.error.message)
                AppResult.Loading -> Unit
            }
        }
    }
}
