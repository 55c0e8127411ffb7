/*
 * Bundles a chat session, its optional project, the loaded messages, the total message count and
 * the compressed backups into one CoreChatData value, as a five-argument suspend function that
 * does no other work.
 */
package work.siqi.app.ui.chat

import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.ProjectSpace

private class CoreDataFlowCombiner :
    suspend (ChatSession, ProjectSpace?, List<ChatMessage>, Int, List<CompressedBackup>) -> ChatViewModel.CoreChatData {
    /**
     * Each argument is passed through as it is, and a null project stays null.
     */
    override suspend fun invoke(
        session: ChatSession,
        project: ProjectSpace?,
        messages: List<ChatMessage>,
        totalMessages: Int,
        compressedBackups: List<CompressedBackup>
    ): ChatViewModel.CoreChatData = ChatViewModel.CoreChatData(
        session = session,
        project = project,
        messages = messages,
        totalCount = totalMessages,
        backups = compressedBackups
    )
}
