/*
 * Checks every SSH host form field in a single pass and records at most one message per failing
 * field, so all errors can be shown at once. The parsed port is returned as well. Host text
 * reaches isValidHost only after empty or whitespace-containing input has been rejected.
 */
package work.siqi.app.core.ssh

import work.siqi.app.domain.model.SshAuthType

object SshHostValidator {

    private val ipv4Regex = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")
    private val ipv6Regex = Regex("^[0-9a-fA-F:]{2,39}$")
    /**
     * The lookahead caps the whole name at 253 characters. Each label is 1–63 letters, digits or
     * hyphens and cannot start or end with a hyphen.
     */
    private val hostnameRegex = Regex(
        "^(?=.{1,253}$)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)*[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?$"
    )
    private val usernameRegex = Regex("^[a-zA-Z0-9._@-]{1,64}$")

    fun validate(input: SshHostFormInput): SshHostValidationResult {
        val errors = mutableMapOf<String, String>()

        val alias = input.alias.trim()
        if (alias.isEmpty()) {
            errors["alias"] = "主机别名不能为空"
        } else if (alias.length > 48) {
            errors["alias"] = "主机别名不能超过 48 个字符"
        }

        val host = input.host.trim()
        if (host.isEmpty()) {
            errors["host"] = "主机地址（IP 或域名）不能为空"
        } else if (host.any(Char::isWhitespace) || !isValidHost(host)) {
            errors["host"] = "主机地址格式非法，请输入有效 IPv4 / IPv6 / 域名"
        }

        // Text such as " 22 " parses as 22. parsedPort is this value even when it is out of range,
        // so 70000 is returned alongside the error.
        val port = input.portText.trim().toIntOrNull()
        if (port == null || port !in 1..65535) {
            errors["port"] = "端口必须为 1–65535 之间的整数"
        }

        val username = input.username.trim()
        if (username.isEmpty()) {
            errors["username"] = "用户名不能为空"
        } else if (!usernameRegex.matches(username)) {
            errors["username"] = "用户名包含非法字符或超长（仅支持字母、数字及 . _ @ -）"
        }

        when (input.authType) {
            SshAuthType.PASSWORD -> {
                // An empty password passes only when hasExistingPassword is true.
                if (input.password.isEmpty() && !input.hasExistingPassword) {
                    errors["password"] = "密码认证方式下请输入密码（将由 Keystore 加密存储）"
                }
            }
            SshAuthType.PRIVATE_KEY -> {
                val path = input.privateKeyPath.trim()
                if (path.isEmpty()) {
                    errors["privateKeyPath"] = "密钥认证方式下请填写私钥文件路径"
                } else if (!path.startsWith("/") && !path.startsWith("content://")) {
                    errors["privateKeyPath"] = "私钥路径须为绝对路径或已选择的文档 URI"
                }
            }
        }

        return SshHostValidationResult(
            isValid = errors.isEmpty(),
            fieldErrors = errors,
            parsedPort = port,
        )
    }

    fun isValidHost(host: String): Boolean {
        // [::1] becomes ::1.
        val normalized = host.trim().removePrefix("[").removeSuffix("]")
        if (normalized.isEmpty()) return false
        if (ipv4Regex.matches(normalized)) return true
        // Requiring a colon stops a bare hex word like cafe from being accepted here, so it falls
        // through to the hostname check instead.
        if (normalized.contains(':') && ipv6Regex.matches(normalized)) return true
        return hostnameRegex.matches(normalized)
    }
}
