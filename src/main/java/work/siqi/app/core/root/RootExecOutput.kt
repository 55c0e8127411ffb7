/*
 * Carries a command's exit code, stdout and stderr text, and audit log identifier together.
 */
package work.siqi.app.core.root

data class RootExecOutput(
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
    val auditLogId: String
)
