/*
 * Checks and tidies a provider's base URL before it is used: validate returns null on success or a
 * user-facing message, and normalize returns the string to keep. LOCAL_MOCK skips checking, and
 * normalize replaces its URL with the type's default.
 */
package work.siqi.app.data.repository

import work.siqi.app.domain.model.ProviderType
import java.net.URI

/**
 * URL 校验：拦截常见的脏数据（空值、空格、非 HTTP 协议、缺少 host 等）。
 * 返回 null 表示通过，否则返回用户可读的错误信息。
 */
object ProviderUrlValidator {

    fun validate(type: ProviderType, baseUrl: String): String? {
        val trimmed = baseUrl.trim()
        if (type == ProviderType.LOCAL_MOCK) {
            // 本地演示模式固定 URL，不需要校验
            return null
        }
        if (trimmed.isEmpty()) return "请填写接口 Base URL"
        if (trimmed.any { it.isWhitespace() }) return "Base URL 不能包含空格或换行符"
        // The URI constructor throws on malformed input, and runCatching turns that into the
        // format message.
        val uri = runCatching { URI(trimmed) }.getOrNull()
            ?: return "Base URL 格式不合法，请输入完整的 http:// 或 https:// 地址"
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            return "Base URL 必须以 http:// 或 https:// 开头"
        }
        // Text such as "https:example.com" parses but has no host; a hostname containing an
        // underscore also leaves java.net.URI's host null.
        if (uri.host.isNullOrBlank()) {
            return "Base URL 缺少有效的域名或主机地址"
        }
        // -1 means no port was written; ":70000" or ":0" parses but falls outside 1..65535 and is
        // rejected.
        if (uri.port != -1 && uri.port !in 1..65535) {
            return "Base URL 端口号无效"
        }
        return null
    }

    /**
     * 规范化 URL：去除首尾空白和尾部斜杠；本地演示模式返回其默认地址。
     */
    fun normalize(type: ProviderType, baseUrl: String): String {
        if (type == ProviderType.LOCAL_MOCK) return ProviderType.LOCAL_MOCK.defaultBaseUrl
        return baseUrl.trim().trimEnd('/')
    }
}
