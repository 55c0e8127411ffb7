/*
 * Immutable outcome of a provider connection test, with latency, message and optional model count.
 */
package work.siqi.app.domain.model

data class ConnectionTestResult(
    val providerId: String,
    val success: Boolean,
    val latencyMs: Long,
    val message: String,
    val isSimulated: Boolean = false,
    val modelCount: Int? = null,
)
