/*
 * Result of an SSH connect attempt: connected with the host's SHA-256 fingerprint, paused until
 * the user confirms an unknown fingerprint, or failed with a reason.
 */
package work.siqi.app.core.ssh

import work.siqi.app.domain.model.SshHostRecord

sealed interface SshConnectOutcome {
    data class Connected(
        val host: SshHostRecord,
        val fingerprintSha256: String,
    ) : SshConnectOutcome

    data class FingerprintConfirmationRequired(
        val host: SshHostRecord,
        val challenge: SshHostFingerprintChallenge,
    ) : SshConnectOutcome

    data class Failed(
        val reason: String,
    ) : SshConnectOutcome
}
