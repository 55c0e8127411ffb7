/*
 * One tool-call fragment from a streamed chunk, keyed by its index.
 */
package work.siqi.app.data.remote

data class ToolCallDeltaItem(
    val index: Int,
    val id: String? = null,
    val name: String? = null,
    val argumentsChunk: String = "",
)
