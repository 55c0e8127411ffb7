/*
 * Encrypts and decrypts bytes with AES-GCM under a key the caller supplies, and packs the result
 * into one colon-separated text token. encryptBytes yields an IV and ciphertext with the tag
 * appended, and encodePayload turns these plus a key version into the token. decodePayload parses
 * the token back for decryptBytes, which needs the key matching that version. isEncryptedFormat
 * only checks the shape, so a value that passes it can still fail in decodePayload. The object
 * holds no state.
 */
package work.siqi.app.core.security

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-GCM 加解密核心工具类。
 *
 * 使用 javax.crypto.Cipher + AES/GCM/NoPadding 算法，
 * 密钥由调用方传入。
 *
 * 密文编码格式：
 * "enc:v<keyVersion>:<Base64(iv)>:<Base64(cipherWithTag)>"
 */
object AesGcmCrypto {

    /** AES-GCM 变换字符串 */
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    /** GCM 认证标签长度（bits），使用 128-bit 标签 */
    private const val GCM_TAG_LENGTH_BITS = 128

    /** 密文前缀标识 */
    private const val PREFIX = "enc"

    /**
     * 加密后的负载数据结构（用于内部传递）。
     *
     * @property iv 初始化向量
     * @property cipherBytes 密文字节数组
     */
    data class EncryptedPayload(
        val iv: ByteArray,
        val cipherBytes: ByteArray
    )

    /**
     * 解码后的密文负载数据结构（用于解密传入）。
     *
     * @property keyVersion 密钥版本号
     * @property iv 从密文解析出的 IV
     * @property cipherBytes 从密文解析出的密文字节
     */
    data class DecodedPayload(
        val keyVersion: Int,
        val iv: ByteArray,
        val cipherBytes: ByteArray
    )

    /**
     * 使用指定 SecretKey 加密字节数组。
     *
     * 每次调用生成新的随机 IV，确保相同明文+密钥产生不同密文。
     *
     * @param plainBytes 待加密的明文字节数组
     * @param secretKey AES 密钥
     * @return 加密负载（含随机 IV + 密文）
     * @throws KeystoreCryptoException 未生成有效 IV 时
     */
    fun encryptBytes(plainBytes: ByteArray, secretKey: SecretKey): EncryptedPayload {
        /**
         * A new Cipher per call avoids sharing one instance, because Cipher instances are not
         * thread-safe.
         */
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // 加密时不指定 IV，由 Cipher 自动生成随机 IV
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        /**
         * The IV is chosen by the provider during init, because keys from
         * AndroidKeystoreKeyProvider require randomized encryption and refuse a caller-supplied
         * IV.
         */
        val iv = cipher.iv ?: throw KeystoreCryptoException("加密初始化未生成有效 IV")
        /**
         * doFinal returns the ciphertext with the GCM authentication tag appended, so the result
         * is longer than plainBytes.
         */
        val cipherBytes = cipher.doFinal(plainBytes)
        return EncryptedPayload(iv, cipherBytes)
    }

    /**
     * 使用指定 SecretKey 解密字节数组。
     *
     * @param iv 初始化向量
     * @param cipherBytes 密文字节数组（含 GCM Auth Tag）
     * @param secretKey AES 密钥
     * @return 解密后的明文字节数组
     */
    fun decryptBytes(iv: ByteArray, cipherBytes: ByteArray, secretKey: SecretKey): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag length must equal the one used when encrypting, since the trailing bytes of
        // cipherBytes are read as the tag.
        val spec = GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        // If the key, IV or any ciphertext byte differs, tag verification fails and doFinal throws
        // AEADBadTagException instead of returning altered plaintext.
        return cipher.doFinal(cipherBytes)
    }

    /**
     * 将 IV 与密文编码为密文字符串。
     *
     * 格式："enc:v<keyVersion>:<Base64(iv)>:<Base64(cipherBytes)>"
     *
     * @param keyVersion 密钥版本号
     * @param iv 初始化向量
     * @param cipherBytes 密文字节数组
     * @return 编码后的密文字符串
     */
    fun encodePayload(keyVersion: Int, iv: ByteArray, cipherBytes: ByteArray): String {
        val encoder: Base64.Encoder = Base64.getEncoder()
        // The standard Base64 alphabet has no ':', so the token always splits into exactly four
        // fields, e.g. version 2 gives "enc:v2:<iv>:<ct>".
        return "$PREFIX:v$keyVersion:${encoder.encodeToString(iv)}:${encoder.encodeToString(cipherBytes)}"
    }

    /**
     * 将密文字符串解码为加密负载。
     *
     * @param encoded 密文字符串（格式："enc:v<keyVersion>:<b64iv>:<b64ct>"）
     * @return 解析后的密文负载（含密钥版本号、IV、密文）
     * @throws KeystoreCryptoException 密文格式非法或解码失败时
     */
    fun decodePayload(encoded: String): DecodedPayload {
        val parts = encoded.split(":")

        // 校验前缀和格式
        if (parts.size != 4 || parts[0] != PREFIX || !parts[1].startsWith("v")) {
            throw KeystoreCryptoException("密文格式非法，无法解析")
        }

        // For example, "v3" gives version 3, while a bare "v" or "vX" has no integer and is
        // rejected.
        val keyVersion = parts[1].removePrefix("v").toIntOrNull()
            ?: throw KeystoreCryptoException("密文密钥版本号非法")

        val decoder: Base64.Decoder = Base64.getDecoder()
        val iv = runCatching { decoder.decode(parts[2]) }
            .getOrElse { throw KeystoreCryptoException("密文 IV Base64 解码失败", it) }
        val cipherBytes = runCatching { decoder.decode(parts[3]) }
            .getOrElse { throw KeystoreCryptoException("密文内容 Base64 解码失败", it) }

        // Empty fields decode to empty arrays without error, so a token such as "enc:v1::" is
        // caught here.
        if (iv.isEmpty() || cipherBytes.isEmpty()) {
            throw KeystoreCryptoException("密文数据为空或已损坏")
        }

        return DecodedPayload(keyVersion = keyVersion, iv = iv, cipherBytes = cipherBytes)
    }

    /**
     * 校验字符串是否为加密格式。
     *
     * @param value 待校验的字符串
     * @return 是否以 "enc:v" 开头且恰好含 3 个冒号
     */
    fun isEncryptedFormat(value: String): Boolean {
        // 快速前缀判断，不解析 Base64
        return value.startsWith("$PREFIX:v") && value.count { it == ':' } == 3
    }
}
