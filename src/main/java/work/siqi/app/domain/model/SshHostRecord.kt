/*
 * A saved SSH host entry. It holds no password or passphrase itself, only flags saying whether one
 * exists, plus the key path and fingerprint.
 */
package work.siqi.app.domain.model

data class SshHostRecord(
    val id: String,
    val alias: String,
    val host: String,
    val port: Int = 22,
    val username: String,
    val authType: SshAuthType = SshAuthType.PASSWORD,
    val hasPassword: Boolean = false,
    val privateKeyPath: String = "",
    val hasPassphrase: Boolean = false,
    val hostFingerprint: String = "",
    val lastConnectedAt: Long? = null,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L
)
