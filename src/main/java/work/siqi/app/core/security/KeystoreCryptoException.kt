package work.siqi.app.core.security

/**
 * 加解密操作异常。
 *
 * 用于表示加解密过程中的各类错误（如密文格式非法、解码失败、密文损坏等）。
 */
class KeystoreCryptoException(message: String, cause: Throwable? = null) :
    SecurityException(message, cause)
