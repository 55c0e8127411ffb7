/*
 * Storage contract for clipboard history: recordClip stores text with a source label and
 * timestamp. observeHistory streams entries filtered by a query string, which is empty by default.
 * Deletes and a count read complete it.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.ClipboardHistoryItem

interface ClipboardHistoryRepository {
    fun observeHistory(query: String = ""): Flow<List<ClipboardHistoryItem>>
    suspend fun recordClip(
        content: String,
        source: String = "前台监听",
        timestamp: Long = System.currentTimeMillis(),
    ): AppResult<ClipboardHistoryItem?>

    suspend fun deleteRecord(id: String): AppResult<Unit>
    suspend fun clearAll(): AppResult<Unit>

    /** 获取总记录数 */
    suspend fun getCount(): Int

    companion object {
        /** 最大保留条目数 */
        const val MAX_CLIPBOARD_ITEMS = 200
    }
}
