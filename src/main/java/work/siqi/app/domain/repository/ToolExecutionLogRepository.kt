/*
 * Storage contract for tool execution logs: entries are recorded one at a time, observed up to 200
 * by default, and cleared all at once.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ToolExecutionLog

interface ToolExecutionLogRepository {
    fun observeLogs(limit: Int = 200): Flow<List<ToolExecutionLog>>

    suspend fun recordLog(log: ToolExecutionLog): AppResult<Unit>

    suspend fun clearAll(): AppResult<Unit>
}
