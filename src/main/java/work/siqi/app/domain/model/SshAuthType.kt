/*
 * The ways an SSH host can authenticate, each with a label for display.
 */
package work.siqi.app.domain.model

enum class SshAuthType(
    val displayName: String
) {
    PASSWORD("密码认证"),
    PRIVATE_KEY("私钥文件");

    companion object {
        fun fromName(name: String): SshAuthType {
            // The name match ignores case, and unrecognised names default to PASSWORD.
            return entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: PASSWORD
        }
    }
}
