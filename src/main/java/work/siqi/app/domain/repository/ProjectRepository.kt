/*
 * Storage contract for project spaces: a live list and per-id Flows, a one-shot nullable lookup,
 * and upsert and delete writes. upsertProject returns the stored ProjectSpace in its AppResult.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ProjectSpace

interface ProjectRepository {
    fun observeProjects(): Flow<List<ProjectSpace>>
    suspend fun getProject(projectId: String): ProjectSpace?
    fun observeProject(projectId: String): Flow<ProjectSpace?>
    suspend fun upsertProject(project: ProjectSpace): AppResult<ProjectSpace>
    suspend fun deleteProject(projectId: String): AppResult<Unit>
}
