/*
 * Supplies AES keys kept inside the Android Keystore, looked up by alias. Each method loads the
 * keystore afresh. getOrCreateKey reuses an existing key or creates one, and rotateKey creates one
 * under the new alias. All keys come from generateAesGcmKey, so they are 256-bit, GCM-only and
 * need a provider-chosen IV, which matches how AesGcmCrypto.encryptBytes sets up its cipher.
 */
package work.siqi.app.core.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 基于 Android Keystore System 的密钥提供者实现。
 *
 * 使用 AES-256-GCM 算法生成密钥，密钥存放于 Android Keystore 中。
 */
@Singleton
class AndroidKeystoreKeyProvider @Inject constructor() : SecretKeyProvider {

    companion object {
        /** Android Keystore 提供者名称 */
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"

        /** AES-GCM 密钥长度（bits） */
        private const val AES_KEY_SIZE_BITS = 256
    }

    /**
     * getKey passes a null password because Android Keystore entries have none. A missing alias or
     * a non-secret entry gives null, and the call then generates a new key.
     */
    override fun getOrCreateKey(alias: String): SecretKey {
        // load(null) must run before any lookup, because the Android Keystore takes no input
        // stream or password.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

        // 尝试获取已有密钥
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }

        // 不存在则生成新密钥
        return generateAesGcmKey(alias)
    }

    override fun rotateKey(oldAlias: String, newAlias: String): SecretKey {
        // 仅在新别名下生成密钥，旧别名的密钥不做处理
        return generateAesGcmKey(newAlias)
    }

    override fun deleteKey(alias: String) {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        // The check first makes deleting an alias that is not there a no-op.
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias)
        }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun hasKey(alias: String): Boolean {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        return keyStore.containsAlias(alias)
    }

    /**
     * 在 Android Keystore 中生成 AES-256-GCM 密钥。
     *
     * 配置：
     * - Purpose: ENCRYPT | DECRYPT（加密 + 解密）
     * - BlockMode: GCM
     * - Padding: None（GCM 不需要填充）
     * - RandomizedEncryptionRequired: true（每次使用需要新 IV）
     *
     * @param alias 密钥别名
     * @return 生成的 SecretKey
     */
    private fun generateAesGcmKey(alias: String): SecretKey {
        // Naming the AndroidKeyStore provider creates the key and keeps it inside the keystore
        // under alias, instead of returning raw key bytes.
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)

        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(AES_KEY_SIZE_BITS)
            .setRandomizedEncryptionRequired(true)

        // With randomized encryption required, an encrypt-mode init that supplies its own IV is
        // refused, so callers must let Cipher choose one.
        keyGenerator.init(builder.build())
        return keyGenerator.generateKey()
    }
}
