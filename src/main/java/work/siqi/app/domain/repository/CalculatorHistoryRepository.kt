/*
 * Storage contract for calculator history: records of expression and result are added, deleted
 * singly or all at once, and observed as a live list.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.CalculatorHistoryItem

interface CalculatorHistoryRepository {
    fun observeHistory(limit: Int = MAX_HISTORY_ITEMS): Flow<List<CalculatorHistoryItem>>

    suspend fun addRecord(
        expression: String,
        result: String,
        timestamp: Long = System.currentTimeMillis(),
    ): AppResult<CalculatorHistoryItem>

    suspend fun deleteRecord(id: String): AppResult<Unit>

    suspend fun clearAll(): AppResult<Unit>

    companion object {
        // Default limit for observeHistory when the caller passes none.
        const val MAX_HISTORY_ITEMS = 100
    }
}
