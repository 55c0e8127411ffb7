/*
 * Pairs an SSH host record with a host fingerprint challenge in one immutable value.
 */
package work.siqi.app.ui.ssh

import work.siqi.app.core.ssh.SshHostFingerprintChallenge
import work.siqi.app.domain.model.SshHostRecord

data class PendingFingerprintConfirm(
    val host: SshHostRecord,
    val challenge: SshHostFingerprintChallenge
)
