/*
 * Carries the raw, untrimmed text of one SSH host form so the validator can check every field
 * together.
 */
package work.siqi.app.core.ssh

import work.siqi.app.domain.model.SshAuthType

data class SshHostFormInput(
    val alias: String,
    val host: String,
    val portText: String,
    val username: String,
    val authType: SshAuthType,
    val password: String = "",
    val privateKeyPath: String = "",
    val hasExistingPassword: Boolean = false,
)
