/*
 * Encrypts and decrypts text with versioned AES-GCM keys from a SecretKeyProvider, and masks keys
 * for display. Each ciphertext carries its key version, so decrypt can find the matching alias
 * even after rotation. rotateKey makes a new key, re-encrypts the values it is given, and only
 * then advances the active version. Callers then pass the old alias to finalizeRotation to delete
 * it. The active version is held in memory and starts at 1.
 */
package work.siqi.app.core.security

import java.nio.charset.StandardCharsets
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class KeystoreHelper @Inject constructor(
    private val keyProvider: SecretKeyProvider,
) {
    /**
     * Volatile so that a version written by rotateKey is seen by encrypt on other threads.
     */
    @Volatile
    private var activeKeyVersion: Int = INITIAL_KEY_VERSION

    fun currentKeyAlias(): String = aliasForVersion(activeKeyVersion)

    /**
     * For example, version 2 gives "siqi_work_provider_apikey_v2".
     */
    fun aliasForVersion(version: Int): String = "${KEY_ALIAS_PREFIX}_v$version"

    fun encrypt(plainText: String): String {
        val normalizedText = plainText.trim()
        // Blank input returns an empty string rather than ciphertext; decrypt maps blank input
        // back to an empty string.
        if (normalizedText.isEmpty()) return ""
        try {
            // The version is read once into a local, so the alias used and the version encoded
            // cannot differ if a rotation runs meanwhile.
            val keyVersion = activeKeyVersion
            val key = keyProvider.getOrCreateKey(aliasForVersion(keyVersion))
            val payload = AesGcmCrypto.encryptBytes(normalizedText.toByteArray(StandardCharsets.UTF_8), key)
            return AesGcmCrypto.encodePayload(
                keyVersion = keyVersion,
                iv = payload.iv,
                cipherBytes = payload.cipherBytes,
            )
        } catch (exception: KeystoreCryptoException) {
            // Rethrown unchanged so it is not wrapped twice.
            throw exception
        } catch (exception: Exception) {
            throw KeystoreCryptoException("API Key 加密失败：${exception.message}", exception)
        }
    }

    fun decrypt(encryptedText: String): String {
        if (encryptedText.isBlank()) return ""
        try {
            val payload = AesGcmCrypto.decodePayload(encryptedText)
            // The key comes from the version stored in the payload, so older values decrypt as
            // long as their alias still exists.
            val key = keyProvider.getOrCreateKey(aliasForVersion(payload.keyVersion))
            val plainBytes = AesGcmCrypto.decryptBytes(
                iv = payload.iv,
                cipherBytes = payload.cipherBytes,
                secretKey = key,
            )
            return String(plainBytes, StandardCharsets.UTF_8)
        } catch (exception: KeystoreCryptoException) {
            throw exception
        } catch (exception: Exception) {
            throw KeystoreCryptoException("API Key 解密失败，密钥可能已失效或密文被篡改", exception)
        }
    }

    fun rotateKey(existingEncryptedValues: Map<String, String> = emptyMap()): KeyRotationResult {
        val oldVersion = activeKeyVersion
        val newVersion = oldVersion + 1
        val oldAlias = aliasForVersion(oldVersion)
        val newAlias = aliasForVersion(newVersion)

        val newKey = keyProvider.rotateKey(oldAlias = oldAlias, newAlias = newAlias)
        // Re-encrypt every stored value with the new key; blank values stay empty.
        val reEncryptedValues = existingEncryptedValues.mapValues { (_, encryptedValue) ->
            if (encryptedValue.isBlank()) {
                ""
            } else {
                // Uses the key version inside the payload, so the old key must still exist at this
                // point.
                val plainText = decrypt(encryptedValue)
                val payload = AesGcmCrypto.encryptBytes(
                    plainBytes = plainText.toByteArray(StandardCharsets.UTF_8),
                    secretKey = newKey,
                )
                AesGcmCrypto.encodePayload(
                    keyVersion = newVersion,
                    iv = payload.iv,
                    cipherBytes = payload.cipherBytes,
                )
            }
        }
        // The version changes only after every value is re-encrypted; an exception above leaves it
        // unchanged.
        activeKeyVersion = newVersion

        return KeyRotationResult(
            previousVersion = oldVersion,
            newVersion = newVersion,
            previousAlias = oldAlias,
            newAlias = newAlias,
            reEncryptedMap = reEncryptedValues,
        )
    }

    fun finalizeRotation(previousAlias: String) {
        // Refuses to delete the alias that is currently active.
        if (previousAlias != currentKeyAlias()) {
            keyProvider.deleteKey(previousAlias)
        }
    }

    fun maskApiKey(plainKey: String): String {
        val normalized = plainKey.trim()
        if (normalized.isEmpty()) return "未配置"
        // Keys of eight or fewer characters are fully hidden; "abcdefghij" becomes "abcd••••ghij".
        if (normalized.length <= 8) return "****"
        return "${normalized.take(4)}••••${normalized.takeLast(4)}"
    }

    companion object {
        private const val INITIAL_KEY_VERSION = 1
        private const val KEY_ALIAS_PREFIX = "siqi_work_provider_apikey"
    }
}
