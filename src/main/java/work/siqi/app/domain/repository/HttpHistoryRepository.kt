/*
 * Storage contract for HTTP request history: saveRecord stores a complete HttpRequestHistoryItem
 * and returns it wrapped in AppResult. observeHistory streams items matching a query, up to a
 * limit.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.HttpRequestHistoryItem

interface HttpHistoryRepository {
    suspend fun saveRecord(item: HttpRequestHistoryItem): AppResult<HttpRequestHistoryItem>
    fun observeHistory(query: String = "", limit: Int = MAX_HTTP_HISTORY_ITEMS): Flow<List<HttpRequestHistoryItem>>
    suspend fun getRecord(id: String): HttpRequestHistoryItem?
    suspend fun deleteRecord(id: String): AppResult<Unit>
    suspend fun clearAll(): AppResult<Unit>
    suspend fun getCount(): Int

    companion object {
        const val MAX_HTTP_HISTORY_ITEMS = 200
        /**
         * The companion sets a default history limit of 200 items and a 16,000-character limit for
         * body previews.
         */
        const val MAX_BODY_PREVIEW_CHARS = 16_000
    }
}
