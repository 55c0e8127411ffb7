/*
 * Storage contract for root audit logs: entries are recorded one at a time, streamed up to 200 by
 * default, and cleared all at once.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.RootAuditLog

interface RootAuditRepository {
    suspend fun recordLog(log: RootAuditLog): AppResult<Unit>
    fun observeLogs(limit: Int = 200): Flow<List<RootAuditLog>>
    suspend fun clearAll(): AppResult<Unit>
}
