/*
 * Exit code and captured output streams of one remote SSH command.
 */
package work.siqi.app.core

data class SshCommandOutput(
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
)
