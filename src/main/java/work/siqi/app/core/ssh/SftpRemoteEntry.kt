/*
 * One file or directory from a remote SFTP listing.
 */
package work.siqi.app.core.ssh

data class SftpRemoteEntry(
    val name: String,
    val fullPath: String,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val permissions: String,
    val modifiedEpochSec: Long,
)
