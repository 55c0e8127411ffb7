package work.siqi.app.core.tools

/**
 * 生成的密码结果。
 *
 * @property value 密码文本
 * @property entropyBits 估算熵（bit）
 * @property strength 强度分级
 * @property poolSize 有效字符表大小
 */
data class GeneratedPassword(
    val value: String,
    val entropyBits: Double,
    val strength: PasswordStrength,
    val poolSize: Int,
)
