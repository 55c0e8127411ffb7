/*
 * Manages project spaces by handing reads to the project and chat repositories and building
 * ProjectSpace values for saving. Saving keeps a stored project's id and creation time and sets a
 * fresh update time. Creating a session first looks up the project and ensures preset providers.
 * It then opens a chat session with the default provider and model and the project's system
 * prompt.
 */
package work.siqi.app.domain.usecase

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ProjectRepository
import work.siqi.app.domain.repository.ProviderRepository

class DefaultManageProjectUseCase @Inject constructor(
    private val projectRepository: ProjectRepository,
    private val chatRepository: ChatRepository,
    private val providerRepository: ProviderRepository
) : ManageProjectUseCase {
    override fun observeProjects(): Flow<List<ProjectSpace>> = projectRepository.observeProjects()

    override fun observeProject(projectId: String): Flow<ProjectSpace?> = projectRepository.observeProject(projectId)

    override fun observeProjectSessions(projectId: String): Flow<List<ChatSession>> = chatRepository.observeSessionsByProject(projectId)

    override suspend fun saveProject(
        id: String?,
        name: String,
        description: String,
        systemPrompt: String,
        knowledge: String
    ): AppResult<ProjectSpace> {
        // A null id skips the lookup, so the project is built as new. A non-null id that matches
        // no stored project also gives null here.
        val existing = id?.let { projectRepository.getProject(it) }
        // One timestamp feeds both createdAt for new projects and updatedAt, so a new project gets
        // equal values.
        val now = System.currentTimeMillis()
        return projectRepository.upsertProject(
            ProjectSpace(
                id = existing?.id ?: id.orEmpty(),
                name = name,
                description = description,
                systemPrompt = systemPrompt,
                knowledge = knowledge,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now
            )
        )
    }

    override suspend fun deleteProject(projectId: String): AppResult<Unit> = projectRepository.deleteProject(projectId)

    override suspend fun createSessionInProject(projectId: String): AppResult<ChatSession> {
        // A missing project returns an AppError.Unknown error before any provider work is done.
        val project = projectRepository.getProject(projectId)
            ?: return AppResult.Error(AppError.Unknown("未找到指定项目空间"))
        // This runs before the default-model lookup on every session creation.
        providerRepository.ensurePresetProviders()
        val defaultModel = providerRepository.getDefaultModel()
        return chatRepository.createSession(
            title = "项目会话",
            providerId = defaultModel?.first?.id.orEmpty(),
            modelId = defaultModel?.second?.modelId ?: "siqi-local-mock",
            projectId = project.id,
            systemPrompt = project.systemPrompt
        )
    }
}
