/*
 * Streams one session's chat messages into a flow collector and takes the row limit as its second
 * argument.
 */
package work.siqi.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import work.siqi.app.domain.model.ChatMessage

/**
 * Re-observes the latest messages of the session whenever the message limit changes.
 */
private class FlatMapLatestMessages(
    private val viewModel: ChatViewModel
) : suspend (FlowCollector<List<ChatMessage>>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<ChatMessage>>, messageLimit: Int) {
        // emitAll forwards the repository flow until that flow ends or the collecting coroutine is
        // cancelled.
        collector.emitAll(
            viewModel.chatRepository.observeLatestMessages(
                sessionId = viewModel.sessionId,
                limit = messageLimit
            )
        )
    }
}
