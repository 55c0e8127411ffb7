/*
 * Renames a chat session by rejecting a blank title, storing it trimmed and capped at 60
 * characters along with the current time, and turning failures into an error result.
 */
package work.siqi.app.data.repository

import java.util.concurrent.CancellationException

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.ErrorMapper

/** Persists a trimmed [title] (max 60 characters) for [sessionId], returning an [AppResult]. */
internal suspend fun RoomChatRepository.renameSessionBlock(sessionId: String, title: String): AppResult<Unit> {
    // Trimming first means a whitespace-only title, such as three spaces, counts as empty.
    val trimmed = title.trim()
    if (trimmed.isEmpty()) {
        return AppResult.Error(AppError.Unknown("会话标题不能为空"))
    }
    return runCatching {
        // A 75-character title keeps only its first 60 characters, and shorter titles are stored
        // whole.
        sessionDao.updateTitle(
            sessionId,
            trimmed.take(60),
            System.currentTimeMillis(),
        )
    }.mapCatching { AppResult.Success(Unit) }
        .getOrElse { throwable ->
            // Cancellation must propagate instead of becoming an error result
            if (throwable is CancellationException) throw throwable
            AppResult.Error(ErrorMapper.mapThrowable(throwable))
        }
}
