/*
 * Models what a parsed stream yields: text or tool call fragments that may carry a finish reason,
 * an error wrapping AppError, or a completion marker.
 */
package work.siqi.app.data.remote

import work.siqi.app.core.AppError

sealed interface SseEvent {
    data class Delta(
        val content: String,
        val finishReason: String? = null,
    ) : SseEvent

    /**
     * Incremental tool call fragments from a streamed chunk.
     */
    data class ToolCallDeltas(
        val deltas: List<ToolCallDeltaItem>,
        val finishReason: String? = null,
    ) : SseEvent

    data class Error(val error: AppError) : SseEvent

    data object Completed : SseEvent
}
