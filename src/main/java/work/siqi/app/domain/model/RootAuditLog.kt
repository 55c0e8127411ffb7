/*
 * Holds the outcome of one root command run: its exit code, output previews, status and an
 * optional reason it was blocked.
 */
package work.siqi.app.domain.model

data class RootAuditLog(
    val id: String,
    val command: String,
    val category: String,
    val executedAt: Long,
    val exitCode: Int,
    val stdoutPreview: String,
    val stderrPreview: String,
    val status: RootAuditStatus,
    val blockedReason: String? = null
)
