/*
 * Host key details the user must confirm before the connection continues.
 */
package work.siqi.app.core.ssh

data class SshHostFingerprintChallenge(
    val hostId: String,
    val host: String,
    val port: Int,
    val keyType: String,
    val fingerprintSha256: String,
)
