/*
 * Suspending SSH operations returning AppResult: connection test, or one command's output.
 */
package work.siqi.app.core

interface SshClient {
    suspend fun testConnection(config: SshHostConfig): AppResult<SshConnectionState>
    suspend fun executeCommand(config: SshHostConfig, command: String): AppResult<SshCommandOutput>
}
