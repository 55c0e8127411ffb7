/*
 * Storage contract for saved SSH hosts: a record is saved together with a plain password and
 * passphrase, which are read back through the decrypted getters. The host fingerprint and
 * last-connected time are updated by separate calls. keepExistingSecrets defaults to true.
 */
package work.siqi.app.domain.repository

import kotlinx.coroutines.flow.Flow
import work.siqi.app.core.AppResult
import work.siqi.app.domain.model.SshHostRecord

interface SshHostRepository {
    fun observeHosts(): Flow<List<SshHostRecord>>
    suspend fun getHost(id: String): SshHostRecord?

    suspend fun saveHost(
        host: SshHostRecord,
        plainPassword: String?,
        plainPassphrase: String?,
        keepExistingSecrets: Boolean = true,
    ): AppResult<SshHostRecord>

    suspend fun deleteHost(hostId: String): AppResult<Unit>
    /**
     * Returns a nullable String, unlike ProviderRepository.getDecryptedApiKey, which returns a
     * non-null String.
     */
    suspend fun getDecryptedPassword(hostId: String): String?
    suspend fun getDecryptedPassphrase(hostId: String): String?
    suspend fun updateHostFingerprint(
        hostId: String,
        fingerprint: String,
    ): AppResult<Unit>

    suspend fun updateLastConnected(
        hostId: String,
        timestamp: Long,
    ): AppResult<Unit>
}
