package work.siqi.app.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * HTTP 请求历史 — 记录发送的 HTTP 请求及其响应摘要。
 */
@Entity(tableName = "http_request_history", indices = [Index("createdAt")])
data class HttpRequestHistoryEntity(
    @PrimaryKey val id: String,

    val method: String,
    val url: String,
    val requestHeaders: String,
    val requestBody: String,

    val statusCode: Int,
    val durationMs: Long,
    val responseHeaders: String,
    val responseBodyPreview: String,
    val errorMessage: String?,

    val createdAt: Long,
)
