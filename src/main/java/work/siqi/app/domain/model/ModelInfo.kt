/*
 * Describes a model offered by a provider, with its context window size, streaming support and
 * default flag.
 */
package work.siqi.app.domain.model

data class ModelInfo(
    val id: String,
    val providerId: String,
    val modelId: String,
    val displayName: String,
    val contextWindow: Int,
    val supportsStreaming: Boolean,
    val isDefault: Boolean
) {
    fun contextWindowLabel(): String {
        // Integer division truncates, so 1_500_000 gives "1M", 128_000 gives "128K", and 999 stays
        // "999".
        return when {
            contextWindow >= 1_000_000 -> "${contextWindow / 1_000_000}M"
            contextWindow >= 1_000 -> "${contextWindow / 1_000}K"
            else -> contextWindow.toString()
        }
    }
}
