/*
 * Editable form fields for an SSH host, with the port held as text and a validation result kept
 * alongside.
 */
package work.siqi.app.ui.ssh

import work.siqi.app.core.ssh.SshHostValidationResult
import work.siqi.app.domain.model.SshAuthType

data class SshHostDialogState(
    val editingHostId: String? = null,
    val alias: String = "",
    val host: String = "",
    val portText: String = "22",
    val username: String = "root",
    val authType: SshAuthType = SshAuthType.PASSWORD,
    val password: String = "",
    val privateKeyPath: String = "",
    val passphrase: String = "",
    val hasExistingPassword: Boolean = false,
    val validation: SshHostValidationResult = SshHostValidationResult(true)
)
