/*
 * Target SSH host settings; port defaults to 22 when omitted.
 */
package work.siqi.app.core

data class SshHostConfig(
    val id: String,
    val label: String,
    val host: String,
    val port: Int = 22,
    val username: String,
    val authMethod: String = "密码/密钥（Keystore 加密）",
)
