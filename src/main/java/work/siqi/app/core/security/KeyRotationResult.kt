package work.siqi.app.core.security

/**
 * 密钥轮换结果。
 *
 * @property previousVersion 旧的密钥版本号
 * @property newVersion 新的密钥版本号
 * @property previousAlias 旧的密钥别名
 * @property newAlias 新的密钥别名
 * @property reEncryptedMap 重加密后的字段映射
 */
data class KeyRotationResult(
    val previousVersion: Int,
    val newVersion: Int,
    val previousAlias: String,
    val newAlias: String,
    val reEncryptedMap: Map<String, String>
)
