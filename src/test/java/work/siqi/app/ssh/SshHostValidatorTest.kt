package work.siqi.app.ssh

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import work.siqi.app.core.ssh.SshHostFormInput
import work.siqi.app.core.ssh.SshHostValidator
import work.siqi.app.domain.model.SshAuthType

class SshHostValidatorTest {

    private val valid = SshHostFormInput(
        alias = "box", host = "127.0.0.1", portText = "22", username = "tester",
        authType = SshAuthType.PASSWORD, password = "pw", privateKeyPath = "", hasExistingPassword = false,
    )

    @Test
    fun everyFailingFieldGetsItsOwnMessage() {
        val result = SshHostValidator.validate(
            valid.copy(alias = " ", host = "my host", portText = "0", username = "bad user", password = "")
        )
        assertEquals(
            mapOf(
                "alias" to "主机别名不能为空",
                "host" to "主机地址格式非法，请输入有效 IPv4 / IPv6 / 域名",
                "port" to "端口必须为 1–65535 之间的整数",
                "username" to "用户名包含非法字符或超长（仅支持字母、数字及 . _ @ -）",
                "password" to "密码认证方式下请输入密码（将由 Keystore 加密存储）",
            ),
            result.fieldErrors,
        )
        assertEquals("端口必须为 1–65535 之间的整数", SshHostValidator.validate(valid.copy(portText = "65536")).firstErrorMessage)
    }

    @Test
    fun acceptsIpv4Ipv6HostnamesKeptPasswordsAndAbsoluteKeys() {
        val ok = SshHostValidator.validate(valid.copy(portText = " 2222 "))
        assertTrue(ok.isValid)
        assertEquals(2222, ok.parsedPort)
        assertTrue(SshHostValidator.validate(valid.copy(host = "[::1]")).isValid)
        assertTrue(SshHostValidator.validate(valid.copy(host = "nas.local")).isValid)
        assertTrue(!SshHostValidator.isValidHost("-bad.local"))
        assertTrue(SshHostValidator.validate(valid.copy(password = "", hasExistingPassword = true)).isValid)
        val key = valid.copy(authType = SshAuthType.PRIVATE_KEY, password = "")
        assertTrue(SshHostValidator.validate(key.copy(privateKeyPath = "/keys/id_ed25519")).isValid)
        assertEquals(setOf("privateKeyPath"), SshHostValidator.validate(key.copy(privateKeyPath = "keys/id")).fieldErrors.keys)
    }
}
