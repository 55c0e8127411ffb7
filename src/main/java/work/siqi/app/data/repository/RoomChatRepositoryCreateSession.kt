/*
 * Builds a session with normalized fields, stores it through the session DAO and returns an
 * AppResult, mapping any failure except coroutine cancellation to an error.
 */
package work.siqi.app.data.repository

import java.util.UUID
import java.util.concurrent.CancellationException

import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper
import work.siqi.app.domain.model.ChatSession

internal suspend fun createSession(
  repository: RoomChatRepository,
  explicitSessionId: String?,
  title: String,
  providerId: String,
  modelId: String,
  projectId: String?,
  systemPrompt: String,
): AppResult<ChatSession> {
  return try {
    // One timestamp is used for both creation and update time, so a new session starts with equal
    // values.
    val now = System.currentTimeMillis()
    val session =
      ChatSession(
        id = if (explicitSessionId.isNullOrBlank()) UUID.randomUUID().toString() else explicitSessionId,
        title = title.trim().ifEmpty { "新对话" },
        providerId = providerId,
        modelId = modelId.ifBlank { "siqi-local-mock" },
        projectId = projectId?.takeIf { it.isNotBlank() },
        systemPrompt = systemPrompt,
        createdAt = now,
        updatedAt = now,
      )
    repository.sessionDao.upsert(session.toEntity())
    AppResult.Success(session)
  } catch (t: Throwable) {
    // Cancellation is rethrown so the calling coroutine still stops instead of receiving an Error.
    if (t is CancellationException) throw t
    AppResult.Error(ErrorMapper.mapThrowable(t))
  }
}
