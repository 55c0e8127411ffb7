/*
 * Stores SSH host records in a Room-backed DAO and converts between the stored entity and the
 * domain record. Passwords and key passphrases are encrypted through the keystore helper before
 * saving and decrypted only when asked for. Apart from the observing flow, every method switches
 * to the IO dispatcher. Write methods return AppResult, turning any failure except cancellation
 * into an Error.
 */
package work.siqi.app.data.repository

import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.ErrorMapper
import work.siqi.app.core.security.KeystoreHelper
import work.siqi.app.data.local.dao.SshHostDao
import work.siqi.app.data.local.entity.SshHostEntity
import work.siqi.app.domain.model.SshHostRecord
import work.siqi.app.domain.repository.SshHostRepository

@Singleton
class RoomSshHostRepository @Inject constructor(
    private val sshHostDao: SshHostDao,
    private val keystoreHelper: KeystoreHelper,
    private val dispatchers: DispatcherProvider
) : SshHostRepository {

    /**
     * Each list the DAO emits is mapped to domain records. No dispatcher switch is made here, so
     * the mapping runs in the collector's context.
     */
    override fun observeHosts(): Flow<List<SshHostRecord>> {
        return sshHostDao.observeAll().map { entities -> entities.map { it.toDomain() } }
    }

    /**
     * Returns null when no row has this id.
     */
    override suspend fun getHost(id: String): SshHostRecord? = withContext(dispatchers.io) {
        sshHostDao.getById(id)?.toDomain()
    }

    override suspend fun saveHost(
        host: SshHostRecord,
        plainPassword: String?,
        plainPassphrase: String?,
        keepExistingSecrets: Boolean
    ): AppResult<SshHostRecord> = withContext(dispatchers.io) {
        try {
            // The current row is read first so that an update keeps its createdAt, fingerprint,
            // last-connected time and, on request, its secrets.
            val existing = sshHostDao.getById(host.id)
            val now = System.currentTimeMillis()
            // A new secret is encrypted; otherwise the stored one is kept only when requested.
            val encryptedPassword = when {
                !plainPassword.isNullOrEmpty() -> keystoreHelper.encrypt(plainPassword)
                keepExistingSecrets && existing != null -> existing.encryptedPassword
                else -> ""
            }
            val encryptedPassphrase = when {
                !plainPassphrase.isNullOrEmpty() -> keystoreHelper.encrypt(plainPassphrase)
                keepExistingSecrets && existing != null -> existing.encryptedPassphrase
                else -> ""
            }
            // Text fields are trimmed before storing. A blank incoming fingerprint or a null
            // lastConnectedAt falls back to the existing row's value.
            val entity = SshHostEntity(
                id = host.id,
                alias = host.alias.trim(),
                host = host.host.trim(),
                port = host.port,
                username = host.username.trim(),
                authType = host.authType.name,
                encryptedPassword = encryptedPassword,
                privateKeyPath = host.privateKeyPath.trim(),
                encryptedPassphrase = encryptedPassphrase,
                hostFingerprint = host.hostFingerprint.ifBlank { existing?.hostFingerprint ?: "" },
                lastConnectedAt = host.lastConnectedAt ?: existing?.lastConnectedAt,
                createdAt = existing?.createdAt ?: now,
                updatedAt = now
            )
            sshHostDao.upsert(entity)
            // The saved entity is returned rather than the input, so callers see the trimmed
            // values and the resolved timestamps.
            AppResult.Success(entity.toDomain())
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general Throwable catch, so a cancelled
            // coroutine stops instead of being reported as an Error.
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    override suspend fun getDecryptedPassword(hostId: String): String = withContext(dispatchers.io) {
        // A missing host and a blank stored value both give an empty string, so decrypt runs only
        // on non-blank ciphertext.
        val encrypted = sshHostDao.getById(hostId)?.encryptedPassword ?: ""
        if (encrypted.isNotBlank()) keystoreHelper.decrypt(encrypted) else ""
    }

    override suspend fun getDecryptedPassphrase(hostId: String): String = withContext(dispatchers.io) {
        val encrypted = sshHostDao.getById(hostId)?.encryptedPassphrase ?: ""
        if (encrypted.isNotBlank()) keystoreHelper.decrypt(encrypted) else ""
    }

    override suspend fun updateHostFingerprint(hostId: String, fingerprint: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            // The DAO is given the current time along with the new fingerprint.
            sshHostDao.updateFingerprint(hostId, fingerprint, System.currentTimeMillis())
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    override suspend fun updateLastConnected(hostId: String, timestamp: Long): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            // The caller supplies the timestamp; it is stored without checks.
            sshHostDao.updateLastConnected(hostId, timestamp)
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }

    override suspend fun deleteHost(hostId: String): AppResult<Unit> = withContext(dispatchers.io) {
        try {
            sshHostDao.deleteById(hostId)
            AppResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            AppResult.Error(ErrorMapper.mapThrowable(e))
        }
    }
}
