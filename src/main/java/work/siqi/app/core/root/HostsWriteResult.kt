/*
 * Reports a hosts write: target path, backup path, rollback flag and message.
 */
package work.siqi.app.core.root

data class HostsWriteResult(
    val targetPath: String,
    val backupPath: String,
    val rolledBack: Boolean,
    val message: String
)
