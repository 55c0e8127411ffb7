/*
 * Fetches one page of a session's messages and converts them to domain models.
 */
package work.siqi.app.data.repository

import work.siqi.app.domain.model.ChatMessage

internal suspend fun getMessagesPage(
  repository: RoomChatRepository,
  sessionId: String,
  page: Int,
  pageSize: Int,
): List<ChatMessage> {
  // Negative pages become 0 and sizes below 1 become 1, so page 2 with size 20 reads from offset
  // 40.
  val safePage = page.coerceAtLeast(0)
  val safePageSize = pageSize.coerceAtLeast(1)
  return repository.chatMessageDao
    .getPage(
      sessionId = sessionId,
      limit = safePageSize,
      offset = safePage * safePageSize,
    ).map { it.toDomain() }
}
