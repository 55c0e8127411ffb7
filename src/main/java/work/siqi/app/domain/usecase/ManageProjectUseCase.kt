package work.siqi.app.domain.usecase

import kotlinx.coroutines.flow.Flow

import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.ProjectSpace

/**
 * 项目空间管理用例
 */
interface ManageProjectUseCase {
    /**
     * 观测本地数据库的活跃项目空间列表
     */
    fun observeProjects(): Flow<List<ProjectSpace>>

    /**
     * 观测项目内所属的对话 (关联该项目的聊天会话)
     */
    fun observeProjectSessions(projectId: String): Flow<List<ChatSession>>

    /**
     * 观测特定 ID 项目空间详情
     */
    fun observeProject(projectId: String): Flow<ProjectSpace?>

    /**
     * 落盘创建或更新项目空间
     */
    suspend fun saveProject(
        id: String? = null,
        name: String,
        description: String,
        systemPrompt: String,
        knowledge: String
    ): AppResult<ProjectSpace>

    /**
     * 在项目内创建新会话
     */
    suspend fun createSessionInProject(projectId: String): AppResult<ChatSession>

    /**
     * 删除整个项目空间
     */
    suspend fun deleteProject(projectId: String): AppResult<Unit>
}
