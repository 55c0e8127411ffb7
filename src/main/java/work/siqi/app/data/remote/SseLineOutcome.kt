/*
 * Decides per data line whether to skip it or emit an event, and whether the stream ends after
 * that event, which by default it does not.
 */
package work.siqi.app.data.remote

/**
 * Per-line outcome from parsing one SSE data payload.
 */
sealed interface SseLineOutcome {
    data object Ignore : SseLineOutcome

    data class Emit(
        val event: SseEvent,
        val terminateStream: Boolean = false,
    ) : SseLineOutcome
}
